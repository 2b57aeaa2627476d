/*
 * A price-calculation step that sends the request only after a customer-info check, and on setup
 * hides the destination icon and back button and shows the trip estimate.
 */
package unnamed;

import android.view.View;

class CalcPriceStep extends CalcPriceHelper {


    public CalcPriceStep(CalcPriceDialogFragment fragment) {
        super(fragment);
    }

    @Override
    public void requestCalcPrice() {
        // When the verify config is enabled, a toast blocks the request until customerInfoUpdated
        // is true; otherwise it goes straight through.
        if (AppSettings.getVerifyCatchUserConfig().isEnabled() && !fragment.customerInfoUpdated) {
            ToastUtil.showToastNoBackground(activity, R.string.calc_price_require_customer_info); //chưa cập nhật thông tin khách hàng
            return;
        }
        sendCalcRequest();
    }

    @Override
    public void setupListeners() {
        fragment.toAddressLayout.iconLayout.setVisibility(View.GONE);
        fragment.costEstimateWidget.update(fragment.tripController.getEstimate());
        fragment.backButton.setVisibility(View.GONE);
    }
}
