package unnamed;

import android.app.Dialog;
import android.widget.ListView;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.sdriver.qrcode.PaymentMethodAdapter;

import java.util.List;

/**
 * Lists the enabled payment methods; picking one closes the dialog and hands it to the callback.
 */
public class WalletPickerDialog extends BaseDialog {
    private final List<PaymentMethod> wallets;
    private final ResultCallback2<PaymentMethod> callback;

    public WalletPickerDialog(BaseActivity activity, List<PaymentMethod> wallets, ResultCallback2<PaymentMethod> callback) {
        super(activity, R.layout.dialog_option_list, true);
        this.wallets = wallets;
        this.callback = callback;
    }

    @Override
    public void initDialog(Dialog dialog) {
        ListView list = dialog.findViewById(R.id.option_list);
        PaymentMethodAdapter adapter = new PaymentMethodAdapter(wallets);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            dismissDialog();
            callback.onResult(adapter.getItem(position));
        });
    }
}
