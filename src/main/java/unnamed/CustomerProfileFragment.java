/*
 * Loads and edits a trip's customer profile: name, phone, address, email and a list of extra rows
 * held by CustomerInfoAdapter2. initViews binds the fields and the adapter, then loadCustomers
 * fetches the saved data. When editable, the add button appends a blank row and the upload button
 * runs submitCustomer. That method validates against AppSettings, sends the form plus the named
 * rows, and on success hands a summary to onSaved before closing. Both requests use the
 * mainActivity and trip set in onViewReady.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.HideKeyboardOnTouchListener;
import com.peltafen.sdriver.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class CustomerProfileFragment extends BaseDialogFragment {

    private CustomerInfoAdapter2 adapter;

    protected EditText fullNameInput;

    protected EditText phoneInput;

    protected EditText addressInput;

    protected EditText emailInput;

    protected RecyclerView listView;

    protected MainActivity mainActivity;

    /**
     * Optional; submitCustomer checks it for null and, after a successful upload, passes whether
     * anything worth saving was entered plus a record of the four form fields.
     */
    private ResultCallback<Boolean, ExportedRecord> onSaved;

    protected Trip trip;

    protected User session;

    /**
     * Set only through newInstance; false hides the add and upload buttons and is passed on to the
     * adapter.
     */
    private boolean editable;

    private void submitCustomer() {
        // When offline, the method returns before validating or sending anything.
        if(!BaseActivity.checkNetworkConnected(mainActivity)) {
            return;
        }

        final UpdateCustomerRequest.Params params = new UpdateCustomerRequest.Params(trip.tripId, mainActivity.getSession().id);
        params.fullName = fullNameInput.getText().toString().trim();
        params.phone = phoneInput.getText().toString().trim();
        params.address = addressInput.getText().toString().trim();
        params.email = emailInput.getText().toString().trim();

        List<ExportedRecord> records = adapter.getItems();
        List<ExportedRecord> export = new ArrayList<>();
        for (ExportedRecord r : records) {
            // List rows without a name (the adapter keeps a row's name in code) are not sent.
            if(TextUtils.isEmpty(r.code)) {
                continue;
            }
            export.add(r);
        }

        final AppSettings.CustomerInfoConfig settings = AppSettings.getCustomerInfoConfig();

        // True when a name was typed or at least one coded row remains. An empty name with two
        // coded rows gives true; an empty name with no coded rows gives false. The value is
        // reported to onSaved later.
        boolean saveRecord = !TextUtils.isEmpty(params.fullName) || export.size() > 0;

        // Checks run in the order name, phone, email, address. The first empty required field
        // shows its own toast and stops, so each attempt shows only one message.
        if(TextUtils.isEmpty(params.fullName) && settings.nameRequired) {
            ToastUtil.showToast(mainActivity, R.string.customer_info_validate);
            return;
        }
        if(TextUtils.isEmpty(params.phone) && settings.phoneRequired) {
            ToastUtil.showToast(mainActivity, R.string.customer_info_phone_validate);
            return;
        }
        if(TextUtils.isEmpty(params.email) && settings.emailRequired) {
            ToastUtil.showToast(mainActivity, R.string.customer_info_email_validate);
            return;
        }
        if(TextUtils.isEmpty(params.address) && settings.addressRequired) {
            ToastUtil.showToast(mainActivity, R.string.customer_info_address_validate);
            return;
        }

        LoadingDialogHelper.showLoading(mainActivity);
        // Only the filtered rows are attached, so rows without a code never reach the server.
        params.records = export;
        new UpdateCustomerRequest(new ResponseCallback<UpdateCustomerRequest.Result>() {
            @Override
            public void onStart(int id) {
                LoadingDialogHelper.hideLoading(mainActivity);
            }

            @Override
            public void onError(int id, Throwable error) {
                ToastUtil.showToast(mainActivity, R.string.customer_info_update_fail);
            }

            @Override
            public void onSuccess(int id, UpdateCustomerRequest.Result data) {
                // A response can arrive without error yet report failure; that case shows the same
                // toast as onError and keeps the screen open.
                if (data.success) {
                    ToastUtil.showToast(mainActivity, R.string.customer_info_update_success);
                    if(onSaved != null) {
                        // The record passed on carries only the trimmed form fields, not the list
                        // rows.
                        ExportedRecord record = new ExportedRecord();
                        record.fullName = params.fullName;
                        record.phone = params.phone;
                        record.email = params.email;
                        record.address = params.address;

                        onSaved.onResult(saveRecord, record);
                    }
                    // Closing goes through the overridden onBackPressed, which toggles the soft
                    // keyboard first.
                    onBackPressed();
                } else {
                    ToastUtil.showToast(mainActivity, R.string.customer_info_update_fail);
                }
            }
        }).execute(params);
    }


    private void addCustomer() {
        // A new row is allowed only once the main name field is filled; the row itself starts
        // blank.
        String fullName = fullNameInput.getText().toString().trim();

        if(TextUtils.isEmpty(fullName)) {
            ToastUtil.showToast(mainActivity, R.string.customer_info_validate);
            return;
        }

        ExportedRecord record = new ExportedRecord();
        adapter.addItem(record);
    }

    /**
     * The arguments carry only the title and layout; onSaved and editable are assigned directly to
     * fields on the new instance.
     */
    public static CustomerProfileFragment newInstance(boolean editable,ResultCallback<Boolean, ExportedRecord> onSaved) {
        CustomerProfileFragment fragment = new CustomerProfileFragment();

        fragment.setArguments(argsWithDefaultTheme(R.string.customer_profile_title, R.layout.customer_profile_fragment));

        fragment.onSaved = onSaved;

        fragment.editable = editable;

        return fragment;
    }

    @Override
    public void onViewReady(View rootView) {
        mainActivity = (MainActivity) getBaseActivity();

        session = mainActivity.getSession();

        trip = mainActivity.getCurrentBook();
    }

    @Override
    public void initViews(View v) {
        View addBtn = v.findViewById(R.id.customer_add_btn);
        View uploadBtn = v.findViewById(R.id.customer_upload_btn);

        // In read-only mode no click listeners are set, so addCustomer and submitCustomer cannot
        // be triggered from these buttons.
        if(!editable) {
            addBtn.setVisibility(View.GONE);
            uploadBtn.setVisibility(View.GONE);
        }else {
            addBtn.setOnClickListener(v1 ->  addCustomer());
            uploadBtn.setOnClickListener(v1 -> submitCustomer());
        }

        fullNameInput = v.findViewById(R.id.customer_info_fullName);
        phoneInput = v.findViewById(R.id.customer_info_phone);
        addressInput = v.findViewById(R.id.customer_info_address);
        emailInput = v.findViewById(R.id.customer_info_email);

        listView = v.findViewById(R.id.customer_info_listview);
        // The adapter starts empty; LoadCustomersCallback appends the saved rows when the response
        // arrives.
        adapter = new CustomerInfoAdapter2(mainActivity, new ArrayList<>(), editable);
        listView.setAdapter(adapter);
        listView.setOnTouchListener(new HideKeyboardOnTouchListener(mainActivity));

        loadCustomers();
    }

    @Override
    public void onBackPressed() {
        UiUtils.toggleSoftInput(mainActivity);
        super.onBackPressed();
    }

    public void loadCustomers() {
        // Unlike submitCustomer, this path shows a toast when offline and leaves the fields empty.
        if(!mainActivity.isNetworkConnected()) {
            ToastUtil.showToast(mainActivity, R.string.confirm_not_network);
            return;
        }
        LoadingDialogHelper.showLoading(mainActivity);
        LoadCustomerRequest.Params params = new LoadCustomerRequest.Params(trip.tripId, mainActivity.getSession().id);
        new LoadCustomerRequest(new LoadCustomersCallback()).execute(params);
    }

    /**
     * Handles the load response. A failure shows an error toast and closes the screen; success
     * fills the four fields from the result.
     */
    private class LoadCustomersCallback extends DefaultResponseCallback<LoadCustomerRequest.Result> {
        @Override
        public void onStart(int id) {
            LoadingDialogHelper.hideLoading(mainActivity);
        }

        @Override
        public void onError(int id, Throwable error) {
            ToastUtil.showToast(mainActivity, R.string.not_server_infor);
            onBackPressed();
        }

        @Override
        public void onSuccess(int id, LoadCustomerRequest.Result data) {
            fullNameInput.setText(data.fullName);
            phoneInput.setText(data.phone);
            addressInput.setText(data.address);
            emailInput.setText(data.email);

            // Saved rows are appended only when present; with none, focus goes to the name field
            // so entry can start there.
            if(data.records != null && data.records.size() > 0) {
                adapter.addItems(data.records);
            }else {
                fullNameInput.requestFocus();
            }

            UiUtils.toggleSoftInput(mainActivity);
        }
    };

}
