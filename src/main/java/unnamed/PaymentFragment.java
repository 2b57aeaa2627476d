/*
 * Creates the payment screen fragment, packing its state code, title, layout and clocking flag
 * into the argument Bundle through BaseFragment.createArguments.
 */
package unnamed;

import android.os.Bundle;

import androidx.annotation.LayoutRes;

import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.main.common.TripStateAction;

public class PaymentFragment extends BasePaymentFragment {
    public PaymentFragment() {
    }

    /**
     * Always uses the payment_fragment_not_ba_clock layout; createArguments accepts any layout id.
     */
    public static PaymentFragment newInstance4(boolean isClocking) {
        PaymentFragment fragment = new PaymentFragment();
        int resId = R.layout.payment_fragment_not_ba_clock;
        Bundle args = createArguments(resId, isClocking);
        fragment.setArguments(args);
        return fragment;
    }

    public static Bundle createArguments(@LayoutRes int layoutResID, boolean isClocking) {
        return BaseFragment.createArguments(
            TripStateAction.PAYMENT.getCode(),
            R.string.PaymentNotBA_title,
            layoutResID,
            -1,
            isClocking
        );
    }
}
