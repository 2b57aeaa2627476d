package unnamed;

import android.app.Dialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.peltafen.base.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the payment methods by name; a tap closes the dialog and passes the method on.
 */
public class PaymentMethodDialog extends BaseDialog {
    private final List<PaymentMethod> methods;
    private final OnSelectListener listener;

    public PaymentMethodDialog(BaseActivity activity, List<PaymentMethod> methods, OnSelectListener listener) {
        super(activity, R.layout.dialog_payment_method, true);
        this.methods = methods;
        this.listener = listener;
    }

    @Override
    public void initDialog(Dialog dialog) {
        List<String> names = new ArrayList<>();
        for (PaymentMethod method : methods) {
            names.add(method.name);
        }
        ListView listView = dialog.findViewById(R.id.payment_method_list);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            dismissDialog();
            listener.onSelect(methods.get(position));
        });
    }

    public interface OnSelectListener {
        void onSelect(PaymentMethod method);
    }
}
