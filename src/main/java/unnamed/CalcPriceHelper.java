/*
 * Drives the trip's price-calculation dialog and sends the result to the server as a
 * contract-money update over TCP. Before sending, it checks for a destination, a non-zero estimate
 * and, when the catch-check config is on, updated customer info. The server's reply comes back to
 * an ack handler registered under "AckUpdateContractMoney". On success, the dialog's address,
 * estimate and price are copied onto the shared trip and the note and customer-info options are
 * saved. The dialog callback then receives true and the dialog closes.
 */
package unnamed;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.common.DriverOption;
import com.peltafen.sdriver.search.SearchDirection;

class CalcPriceHelper {
    protected final CalcPriceDialogFragment fragment;
    protected MainActivity activity;
    protected Trip trip;

    /**
     * Activity and trip are copied from the fragment once, here, so later changes to the
     * fragment's activity or tripController are not seen by this helper.
     */
    public CalcPriceHelper(CalcPriceDialogFragment fragment) {
        this.fragment = fragment;
        this.activity = fragment.activity;
        this.trip = fragment.tripController;
    }

    public void setupListeners() {
        fragment.toAddressLayout.setOnClickListener(v -> activity.getPresenter().startSearch(SearchDirection.TO, fragment.address));
        // An existing estimate shows its price; with only an address, resetEstimate is called
        // instead; with neither, zero is shown.
        if (fragment.estimate != null) {
            fragment.costEstimateWidget.showCostOrZero(fragment.estimate.price);
        } else if (fragment.address != null) {
            fragment.resetEstimate();
        } else {
            fragment.costEstimateWidget.showCostOrZero(0.0F);
        }
        fragment.backButton.setOnClickListener(v -> fragment.resetToAddress());
    }

    protected void applyCalcSettings() {
        trip.toAddress = fragment.address;
        trip.setEstimate(fragment.estimate);
        // The cast truncates the float price toward zero, so 15499.9 becomes 15499; with no
        // estimate the trip keeps whatever price it had.
        if (fragment.estimate != null) trip.price = (int) fragment.estimate.price;
        trip.setOption(NewTripMessage.CalcKey.CAR_CALC_TYPE, 1);
    }

    public void requestCalcPrice() {
        Trip.Estimate estimate = fragment.estimate;
        if (fragment.address == null) {
            ToastUtil.showToastNoBackground(activity, R.string.calc_price_require_to_address);
            return;
        }
        // A price of exactly zero is treated the same as having no estimate.
        if (estimate == null || estimate.price == 0) {
            ToastUtil.showToastNoBackground(activity, R.string.calc_price_require_estimate_price);
            return;
        }

        // Customer info is required only while the catch-check config is enabled.
        if (AppSettings.getVerifyCatchUserConfig().isEnabled()) {
            if (!fragment.customerInfoUpdated) {
                ToastUtil.showToastNoBackground(activity, R.string.calc_price_require_customer_info);
                return;
            }
        }

        sendCalcRequest();
    }

    private void saveCustomerInfo() {
        trip.setNote(fragment.commentText.getText().toString().trim());
        trip.setOption(DriverOption.UPDATE_CUSTOMER_INFO, fragment.customerInfoUpdated);
        trip.setOption(DriverOption.DISABLE_UPDATE_CUSTOMER_INFO, fragment.customerInfoUpdated);
        // Runs after the note and both options are set, so the stored trip carries them.
        TripDao.updateTripDetails(activity, trip);
    }


    protected UpdateContractMoneyRequest buildCalcRequest() {
        UpdateContractMoneyRequest request = new UpdateContractMoneyRequest();
        request.tripId = trip.tripId;
        request.toAddress = fragment.address;
        request.electronicInvoice = fragment.electronicInvoice;
        if (trip.estimateInfo != null) {
            request.distance = trip.estimateInfo.distance;
            request.duration = trip.estimateInfo.duration;
            request.pickupPoint = trip.estimateInfo.pickupPoint;
            request.dropPoint = trip.estimateInfo.dropPoint;
        }
        Trip.Estimate estimate = fragment.estimate;
        if (estimate != null) {
            request.price = (int) estimate.price;
            request.finalPrice = (int) estimate.rawCost;
        }
        request.note = fragment.commentText.getText().toString().trim();
        // On a retry-listener call the ack handler is removed, so a reply that arrives later no
        // longer applies the settings or closes the dialog.
        request.setRetryListener(command -> {
            ToastUtil.showToastNoBackground(activity, R.string.not_connected_server);
            AckDispatcher.unregister("AckUpdateContractMoney");
            return true;
        });
        return request;
    }

    protected void sendCalcRequest() {
        // The handler is registered before the message is sent so that a quick ack still finds it.
        // It unregisters itself first, so it acts once per request.
        AckDispatcher.register("AckUpdateContractMoney", (UpdateContractMoneyAck response) -> {
            AckDispatcher.unregister("AckUpdateContractMoney");
            if (!response.success) {
                ToastUtil.showToastNoBackground(activity, R.string.not_connected_server);
            } else {
                // Settings go onto the trip before saveCustomerInfo persists it, so the saved trip
                // includes the new address, estimate and price.
                applyCalcSettings();
                saveCustomerInfo();
                if (fragment.callback != null) fragment.callback.onResult(true);
                fragment.onBackPressed();
            }
        });
        activity.sendTcpMessage(buildCalcRequest());
    }
}
