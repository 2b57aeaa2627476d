/*
 * Binds the owner fragment's trip cost estimate to the estimate widget once the view attaches,
 * either showing the price with the customer header or hiding the widget when the trip has no
 * estimate.
 */
package unnamed;

import android.view.View;

import com.peltafen.widget.CostEstimateWidget;

public class CostEstimateBinder extends BaseHolder {

    public CostEstimateBinder(PassengerFragment fragment) {
        super(fragment);
    }

    @Override
    public void onViewAttached(View rootView) {
        CostEstimateWidget estimateWidget = rootView.findViewById(R.id.PassengerFragment_cost_estimate);
        // Layouts without the estimate widget are skipped, leaving nothing to bind.
        if (estimateWidget == null) {
            return;
        }
        if (owner.trip.hasCostEstimate()) {
            estimateWidget.showCost(owner.trip.getEstimate().price);
            estimateWidget.setHeaderText(R.string.widget_cost_estimate_sub_header_from_customer);
            estimateWidget.setVisibility(View.VISIBLE);
        } else {
            estimateWidget.setVisibility(View.GONE);
        }
    }
}
