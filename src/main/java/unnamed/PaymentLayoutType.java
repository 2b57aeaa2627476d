package unnamed;

import com.peltafen.base.base.BaseFragment;

/**
 * The payment screen layouts, picked by position from the PAYMENT_TYPE_LAYOUT setting.
 */
public enum PaymentLayoutType {
    DEFAULT,
    CLOCK,
    IN_TAXI;

    /**
     * Shows this layout's payment screen in place of the passenger screen.
     */
    public void attach(PassengerFragment fragment) {
        boolean clocking = fragment.isClockActive();
        BaseFragment payment;
        if (this == CLOCK) {
            payment = PaymentFragment.newInstance4(clocking);
        } else if (this == IN_TAXI) {
            payment = PaymentFragment3.newInstance7(clocking);
        } else {
            payment = BasePaymentFragment.newInstance(clocking);
        }
        fragment.mainActivity.showFragment(payment);
    }
}
