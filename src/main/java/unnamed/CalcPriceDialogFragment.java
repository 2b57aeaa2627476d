/*
 * Shows a dialog where the driver confirms a trip's destination, fixed price, note and invoice or
 * customer-profile choices before submitting. initViews depends on fields that onViewReady sets:
 * the host activity, the current trip object, the settings and the presenter, plus clones of the
 * trip's destination and estimate. Picking a new destination returns through onActivityResult,
 * which calls requestEstimate to refresh the cost widget. The invoice and customer-info toggles
 * write into the trip's options as soon as they change, and submission is handed to the presenter.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.peltafen.base.map.RouteData;
import com.peltafen.model.parcelable.Address;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.common.DriverOption;
import com.peltafen.sdriver.main.manualtrip.TripNoteFragment;
import com.peltafen.sdriver.search.SearchDirection;
import com.peltafen.widget.CostEstimateWidget;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.FromAddressLayout;
import com.peltafen.widget.ToAddressLayout;

public class CalcPriceDialogFragment extends BaseDialogFragment {

    /**
     * Destination being edited here; starts as a clone of the trip's destination, is replaced by a
     * search result, or is cleared by resetToAddress.
     */
    public Address address;

    /**
     * Current price estimate; null whenever no valid estimate is available, after a reset or a
     * failed lookup.
     */
    protected Trip.Estimate estimate;

    protected FromAddressLayout fromAddressLayout;

    protected ToAddressLayout toAddressLayout;
    protected MainActivity activity;
    protected CostEstimateWidget costEstimateWidget;
    /**
     * Mirrors the trip's EXPORT_ELECTRONIC_INVOICE option; updateExportInvoiceView keeps the two
     * in step.
     */
    public boolean electronicInvoice;
    protected ExtendedTextView commentText;

    /**
     * Result callback, passed in through newInstance rather than through the arguments bundle.
     */
    protected ResultCallback2<Boolean> callback;
    /**
     * Whether the customer profile was marked as updated; it decides the tint of the user-info
     * icon.
     */
    protected boolean customerInfoUpdated = false;

    protected View backButton;

    /**
     * Holds either a CalcPriceStep or a CalcPriceHelper, picked in onViewReady by the trip's step
     * mode; listener setup and submission both go through it.
     */
    private CalcPriceHelper presenter;

    private AppSettings.VerifyCatchUserConfig settings;

    protected Trip tripController;

    /**
     * Puts the title and layout, with the default theme, into the arguments; the callback is
     * stored directly on the instance.
     */
    public static CalcPriceDialogFragment newInstance(ResultCallback2<Boolean> callback) {
        CalcPriceDialogFragment calcPriceDialogFragment = new CalcPriceDialogFragment();
        Bundle args = BaseDialogFragment
                .argsWithDefaultTheme(R.string.calc_price_dialog_title, R.layout.calc_price_trip_layout);
        calcPriceDialogFragment.setArguments(args);
        calcPriceDialogFragment.callback = callback;
        return calcPriceDialogFragment;
    }

    /**
     * Shows the invoice row only when settings enable invoices, and returns early if the layout
     * has no such row. The starting checkbox state is read from the trip's option and written back
     * through updateExportInvoiceView.
     */
    private void initExportInvoice(View rootView) {
        View file = rootView.findViewById(R.id.calc_price_dialog_file_contact);
        if (file == null) {
            return;
        }

        if (!settings.invoiceEnabled) {
            file.setVisibility(View.GONE);
        } else {
            file.setVisibility(View.VISIBLE);
            file.setOnClickListener(v -> toggleExportInvoice(rootView));
            electronicInvoice = tripController.isOptionEnabled(DriverOption.EXPORT_ELECTRONIC_INVOICE);
            updateExportInvoiceView(rootView, electronicInvoice);
        }
    }

    /**
     * Uses the positive color when the profile was updated and gray otherwise.
     */
    private void updateUserInfoIcon(View rootView) {
        ImageView icon = rootView.findViewById(R.id.calc_price_dialog_user_info_icon);
        if (icon == null) {
            return;
        }

        if (customerInfoUpdated) {
            icon
                    .setColorFilter(ContextCompat.getColor(activity, R.color.positive_btn_bg));
        } else {
            icon
                    .setColorFilter(ContextCompat.getColor(activity, R.color.gray_darkness));
        }
    }

    /**
     * When invoices need customer data, a tap does not flip the checkbox directly. A stored
     * customer with a positive id opens the email dialog at once; otherwise the saved customer is
     * fetched first and the dialog follows. Without that requirement the tap just inverts the
     * state, so false becomes true and the trip option is set.
     */
    private void toggleExportInvoice(View rootView) {

        if (settings.invoiceNeedsCustomer) {
            CustomerInfo customer = tripController.invoiceInfo;

            if (customer != null && customer.id > 0L) {
                showCustomerInfoDialog();
            } else {
                loadSavedCustomer();
            }
        } else {
            boolean bool = !electronicInvoice;
            updateExportInvoiceView(rootView, bool);
        }
    }

    private void showCustomerInfoDialog() {
        // The dialog result sets the checkbox state. Customer data is stored on the trip and
        // persisted only when the invoice is confirmed and data comes back.
        BaseDialog customerDialog = new ConfirmEmailDialog(activity, (customerInfo, b) -> {
            updateExportInvoiceView(rootView, b);
            if (b && customerInfo != null) {
                tripController.invoiceInfo = customerInfo;
                TripDao.saveCustomerInfo(activity, customerInfo);
            }
        });
        customerDialog.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        activity.showAppDialog(customerDialog);
    }

    /**
     * Sets the field and the trip option before looking up the icon, so the state changes even
     * when the layout has no icon.
     */
    private void updateExportInvoiceView(View rootView, boolean electronicInvoice) {
        this.electronicInvoice = electronicInvoice;
        tripController.setOption(DriverOption.EXPORT_ELECTRONIC_INVOICE, electronicInvoice);
        ImageView icon = rootView
                .findViewById(R.id.calc_price_dialog_file_contact_icon);
        if (icon == null) {
            return;
        }

        if (this.electronicInvoice) {
            icon.setImageResource(R.drawable.ic_checked);
            icon.setColorFilter(ContextCompat.getColor(activity, R.color.positive_btn_bg));
        } else {
            icon.setImageResource(R.drawable.ic_check_box);
            icon.setColorFilter(ContextCompat.getColor(activity, R.color.gray_darkness));
        }
    }

    /**
     * Looks up the customer by the trip's customer id and the session id. Either way the email
     * dialog opens afterward: directly on error, and on success after any result with an email has
     * been stored.
     */
    private void loadSavedCustomer() {
        LoadingDialogHelper.showLoading(activity);
        CustomerLookup.Request request = new CustomerLookup.Request(tripController.customerId, this.activity.getSession().id);

        new CustomerLookup(new ResponseCallback<CustomerLookup.Result>() {
            @Override
            public void onStart(int requestId) {
                LoadingDialogHelper.hideLoading(activity);
            }

            @Override
            public void onError(int requestId, Throwable cause) {
                showCustomerInfoDialog();
            }

            @Override
            public void onSuccess(int requestId, CustomerLookup.Result result) {
                // A result without an email is skipped, so the trip keeps whatever invoice info it
                // already had.
                if (!TextUtils.isEmpty(result.email)) {
                    CustomerInfo customerInfo = new CustomerInfo();
                    customerInfo.name = result.name;
                    customerInfo.email = result.email;
                    customerInfo.taxCode = result.taxCode;
                    tripController.invoiceInfo = customerInfo;
                    TripDao.saveCustomerInfo(activity, customerInfo);
                }
                showCustomerInfoDialog();
            }
        }).execute(request);
    }

    /**
     * Clears the destination, estimate and note, shows the placeholder subheader and a zero cost,
     * and restores the fixed-price header.
     */
    protected void resetToAddress() {
        this.address = null;
        this.estimate = null;
        this.toAddressLayout
                .setAddress(R.string.trip_finish_to_address_subheader);
        this.costEstimateWidget
                .setHeaderText(R.string.widget_cost_estimate_sub_header_fix_price);
        this.costEstimateWidget.showCostOrZero(0.0F);
        this.commentText.setText("");
    }

    /**
     * Keeps the destination but drops the estimate; the widget in its error state becomes tappable
     * to retry requestEstimate.
     */
    protected void resetEstimate() {
        this.estimate = null;
        this.costEstimateWidget.showError();
        this.costEstimateWidget.setOnClickListener(view -> requestEstimate());
    }

    /**
     * Shows the profile row only when the verify settings are enabled. Tapping it opens the
     * customer profile dialog, whose result sets the UPDATE_CUSTOMER_INFO option and the icon
     * tint.
     */
    public void bindUserInfo(View rootView) {
        View userInfo = rootView.findViewById(R.id.calc_price_dialog_user_info);
        if (userInfo == null) {
            return;
        }

        if (!settings.isEnabled()) {
            userInfo.setVisibility(View.GONE);
        } else {
            userInfo.setVisibility(View.VISIBLE);
            userInfo.setOnClickListener(view -> this.activity
                    .showFragmentDialogSilent(CustomerProfileFragment
                            .newInstance(true, (updated, info) -> {
                                customerInfoUpdated = updated;
                                tripController.setOption(DriverOption.UPDATE_CUSTOMER_INFO, updated);
                                updateUserInfoIcon(rootView);

                                // Existing invoice info wins; profile data fills it only when none
                                // exists yet and a profile was returned.
                                if (tripController.invoiceInfo != null || info == null) {
                                    return;
                                }

                                CustomerInfo customerInfo = new CustomerInfo();
                                customerInfo.name = info.fullName;
                                customerInfo.taxCode = info.taxCode;
                                customerInfo.email = info.email;
                                tripController.invoiceInfo = customerInfo;
                                TripDao.saveCustomerInfo(activity, customerInfo);
                            })));
            // The starting icon state comes from the trip's option, which onViewReady may already
            // have forced on.
            customerInfoUpdated = tripController.isOptionEnabled(DriverOption.UPDATE_CUSTOMER_INFO);
            updateUserInfoIcon(rootView);
        }
    }

    @Override
    public void onViewReady(View rootView) {
        super.onViewReady(rootView);
        // The host must be a MainActivity, otherwise this cast throws.
        activity = (MainActivity) getActivity();
        tripController = activity.getCurrentBook();
        settings = AppSettings.getVerifyCatchUserConfig();

        if (tripController.isStepMode()) {
            presenter = new CalcPriceStep(this);
        } else {
            presenter = new CalcPriceHelper(this);
        }

        // Trips that require customer info start with the update option forced on.
        if (tripController.isCustomerInfoRequired()) {
            tripController.setOption(DriverOption.UPDATE_CUSTOMER_INFO, true);
        }

        // Works on clones of the trip's destination and estimate. A clone failure is only logged,
        // so address may end up set while estimate stays null.
        try {
            if (tripController.hasToAddress()) {
                address = (Address) tripController.toAddress.clone();
            }

            if (tripController.getEstimate() != null) {
                estimate = (Trip.Estimate) tripController.getEstimate().clone();
            }
        } catch (Exception ex) {
            LogHelper.logDebugError("CalcPriceDialogFragment not clone object", ex);
        }

    }


    /**
     * The note editor hands its text back through the tag of the clicked view.
     */
    protected void openCommentEditor() {
        View.OnClickListener listener = view -> {
            String note = String.valueOf(view.getTag());
            commentText.setText(note);
        };
        activity.showFragmentDialogSilent(TripNoteFragment
                .newInstance(commentText.getText().toString(), listener));
    }

    /**
     * Uses tripController and presenter, so onViewReady must already have run. A missing or empty
     * destination shows the placeholder subheader instead of an address.
     */
    @Override
    protected void initViews(View layout) {
        fromAddressLayout = layout.findViewById(R.id.calc_price_dialog_from_address_layout);
        fromAddressLayout.getAddressView()
                .setText(tripController.fromAddress.address);
        fromAddressLayout.locationView.setVisibility(View.GONE);
        toAddressLayout = layout.findViewById(R.id.calc_price_dialog_to_layout);
        toAddressLayout.iconLayout.setVisibility(View.VISIBLE);

        if (address == null || address.isAddressEmpty()) {
            toAddressLayout
                    .setAddress(R.string.trip_finish_to_address_subheader);
        } else {
            toAddressLayout.setAddress(address.address);
        }

        // The create button submits through the presenter.
        layout.findViewById(R.id.calc_price_dialog_create_btn)
                .setOnClickListener(view -> submitTrip());

        backButton = layout.findViewById(R.id.calc_price_dialog_back_btn);

        costEstimateWidget = layout.findViewById(R.id.calc_price_dialog_cost_estimate);
        costEstimateWidget
                .setHeaderText(R.string.widget_cost_estimate_sub_header_fix_price);
        costEstimateWidget.setVisibility(View.VISIBLE);
        commentText = layout
                .findViewById(R.id.calc_price_dialog_comment_trip);
        commentText.setText(tripController.getNote().content);
        layout.findViewById(R.id.calc_price_dialog_layout_comment)
                .setOnClickListener(view -> openCommentEditor());

        bindUserInfo(layout);
        initExportInvoice(layout);

        // Listener setup runs last, after every view field has been assigned.
        presenter.setupListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with request code 100, an address and the TO direction change the
        // destination. A match updates the row and immediately requests a new estimate; anything
        // else is ignored.
        if (requestCode == 100 && data != null) {
            Address address = data.getParcelableExtra("EXTRA_DATA");
            if (address != null
                    && (SearchDirection) data.getSerializableExtra("SOURCE_SEARCH") == SearchDirection.TO) {
                this.address = address;
                toAddressLayout.setAddress(address.address);
                requestEstimate();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Logs an analytics event before the normal back handling.
        AnalyticsTracker.logEvent("AckUpdateContractMoney");
        super.onBackPressed();
    }


    /**
     * Submission is handed entirely to the presenter, whose class depends on step mode.
     */
    protected void submitTrip() {
        presenter.requestCalcPrice();
    }

    /**
     * Does nothing without a non-empty destination. Otherwise it shows the loading dialog and
     * requests a route estimate from the trip origin to the destination for the session's company
     * and vehicle type.
     */
    protected void requestEstimate() {
        if (address != null && !address.address.isEmpty()) {
            LoadingDialogHelper.showLoading(activity);
            EstimateRequestBuilder request = new EstimateRequestBuilder()
                    .setFrom(tripController.fromAddress.location)
                    .setTo(address.location)
                    .setCompanyId(activity.getSession().companyInfo.id)
                    .setVehicleTypeId(activity.getSession().vehicleType.id)
                    .setRequestType(0);
            new EstimateTask(new RequestCallback() {
                @Override
                public void onResult(int requestId, Object result) {
                    LoadingDialogHelper.hideLoading(activity);
                    // A null result counts as failure and puts the widget into retry mode.
                    if (result == null) {
                        resetEstimate();
                        return;
                    }

                    RouteData diffResult = (RouteData) result;
                    // Only a positive width is taken as a price, so a width of 0 falls through to
                    // resetEstimate. On success the retry listener is removed and the new estimate
                    // stores the distance, the encoded path, a rawCost of -1 and the price.
                    if (diffResult.width > 0) {
                        costEstimateWidget.setOnClickListener(null);
                        Trip.Estimate estimate = new Trip.Estimate(2);
                        estimate.distance = (float) diffResult.distanceMeters;
                        estimate.polyline = diffResult.encodedPath;
                        estimate.rawCost = -1.0F;
                        estimate.price = diffResult.width;
                        CalcPriceDialogFragment.this.estimate = estimate;
                        costEstimateWidget.showCost(estimate.price);
                    } else {
                        resetEstimate();
                    }
                }
            }).execute(0, request);
        }
    }


}
