/*
 * Confirm screen for a car trip, built from the in-car layout. After the base view setup, two
 * boolean settings decide whether the to-address block is bound and whether the price view is made
 * visible and filled with the fixed price.
 */
package unnamed;

import android.view.View;

public class CarConfirmFragment extends BaseConfirmFragment {

    public static CarConfirmFragment newInstance(int carId, boolean autoReset) {
        CarConfirmFragment fragment = new CarConfirmFragment();
        fragment.setArguments(BaseConfirmFragment.buildArguments(R.layout.trip_confirm_layout_in_car, autoReset, carId));
        return fragment;
    }

    @Override
    public void onViewCreated(View root) {
        super.onViewCreated(root);
        // When this setting is on, the to-address block is bound, shown only for a trip with a
        // destination.
        if (activity.getBooleanSetting(R.bool.CAR_CONFIRM_ENABLE_TO_ADDRESS)) {
            bindToAddress(root, R.id.ConfirmFragment_to_layout);
        }
        if (activity.getBooleanSetting(R.bool.CAR_CONFIRM_ENABLE_PRICE)) {
            root.findViewById(R.id.ConfirmFragment_price).setVisibility(View.VISIBLE);
            bindFixedPrice(R.id.ConfirmFragment_price);
        }
    }
}
