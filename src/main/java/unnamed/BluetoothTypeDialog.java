package unnamed;

import android.app.Dialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.peltafen.base.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the driver choose the Bluetooth module type of a paired blackbox, the detected one checked;
 * picking one closes the dialog and hands it to the callback.
 */
public class BluetoothTypeDialog extends BaseDialog {
    private final int detectedType;
    private final ResultCallback2<BluetoothModuleType> callback;

    public BluetoothTypeDialog(BaseActivity activity, int detectedType, ResultCallback2<BluetoothModuleType> callback) {
        super(activity, R.layout.dialog_option_list, false);
        this.detectedType = detectedType;
        this.callback = callback;
    }

    @Override
    public void initDialog(Dialog dialog) {
        List<String> names = new ArrayList<>();
        for (BluetoothModuleType type : BluetoothModuleType.values()) {
            names.add(type.name());
        }
        ListView list = dialog.findViewById(R.id.option_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, names));
        BluetoothModuleType detected = BluetoothModuleType.fromValue(detectedType);
        if (detected != null) {
            list.setItemChecked(detected.ordinal(), true);
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            dismissDialog();
            callback.onResult(BluetoothModuleType.values()[position]);
        });
    }
}
