/*
 * Builds the list of payment options from string, drawable and integer resources plus flags in
 * AppSettings. buildPaymentMethods creates three entries whose enabled flags come from settings
 * and, for one entry, from the signed-in session. getEnabledPaymentMethods drops the disabled
 * entries and sorts the rest by order. getPaymentMethods adds an always-enabled money entry and
 * sorts the merged list again.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PaymentMethods {

    /**
     * No link is set on the money entry and it is always enabled, so the result holds at least one
     * item. The second sort is needed because its order resource can place it anywhere; orders 2,
     * 1, 3 end up as 1, 2, 3.
     */
    public static List<PaymentMethod> getPaymentMethods(Activity context) {
        final List<PaymentMethod> methods = new ArrayList<>();

        PaymentMethod money = new PaymentMethod();
        PaymentType moneyType = PaymentType.MONEY;
        money.type = 0;

        money.name = context.getResources().getString(R.string.payment_money_name);

        money.logoRes = R.drawable.payment_money_logo;

        money.enabled = true;
        money.order = context.getResources().getInteger(
                R.integer.payment_money_order);

        methods.add(money);

        methods.addAll(getEnabledPaymentMethods(context));
        Collections.sort(methods, (lhs, rhs) -> lhs.order - rhs.order);

        return methods;
    }

    public static List<PaymentMethod> getEnabledPaymentMethods(Activity context) {
        List<PaymentMethod> methods = buildPaymentMethods(context);

        List<PaymentMethod> result = new ArrayList<>();
        // Entries whose enabled flag is false are skipped, so the result is empty when every
        // setting is off.
        for (PaymentMethod method : methods) {
            if(!method.enabled) {
                continue;
            }
            result.add(method);
        }

        Collections.sort(result, (lhs, rhs) -> lhs.order - rhs.order);

        return result;
    }

    private static List<PaymentMethod> buildPaymentMethods(Activity context) {

        final AppSettings.PaymentMethodConfig settings = AppSettings.getPaymentMethodConfig();

        final List<PaymentMethod> methods = new ArrayList<>();

        PaymentMethod moca = new PaymentMethod();

        PaymentType mocaType = PaymentType.MOCA;
        moca.type = 4;

        moca.name = context.getResources().getString(R.string.payment_moca_name);

        moca.logoRes = R.drawable.payment_moca_logo;

        moca.link = context.getResources().getString(R.string.payment_moca_link);

        moca.enabled = settings.mocaEnabled;

        moca.order = context.getResources().getInteger(
                R.integer.payment_moca_order);

        methods.add(moca);

        // A session is available only when the activity implements User.UserProvider; otherwise it
        // is null and the next entry's enabled check fails.
        final User session = context instanceof User.UserProvider? ((User.UserProvider)context).getSession() : null;

        PaymentMethod viettelPay = new PaymentMethod();

        PaymentType viettelPayType = PaymentType.VIETTEL_PAY;
        viettelPay.type = 2;

        viettelPay.name = context.getResources().getString(R.string.payment_viettelpay_name);

        viettelPay.logoRes = R.drawable.payment_viettelpay_logo;

        viettelPay.link = context.getResources().getString(R.string.payment_viettelpay_link);

        // Enabled only when its setting is on, a session exists and the session's vtp option is
        // non-empty.
        viettelPay.enabled = settings.viettelPayEnabled && session != null && !TextUtils.isEmpty(session.getOptions().vtp);

        viettelPay.order = context.getResources().getInteger(
                R.integer.payment_viettelpay_order);

        methods.add(viettelPay);

        PaymentMethod wallet = new PaymentMethod();
        PaymentType qrPayType = PaymentType.QRPAY;
        wallet.type = 1;

        wallet.name = context.getResources().getString(R.string.payment_qrpay_name);

        wallet.logoRes = R.drawable.payment_qrpay_logo;

        wallet.link = context.getResources().getString(R.string.payment_qrpay_link);

        wallet.enabled = settings.qrPayEnabled;

        wallet.order = context.getResources().getInteger(
                R.integer.payment_qrpay_order);
        // Only this entry sets colorRes.
        wallet.colorRes = R.color.red_main;

        methods.add(wallet);

        return methods;
    }
}
