package unnamed;

import android.app.Dialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.peltafen.base.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the clock types the blackbox can drive; picking one closes the dialog and hands it to the
 * callback.
 */
public class ClockTypeDialog extends BaseDialog {
    private final ResultCallback2<ClockOption> callback;

    public ClockTypeDialog(BaseActivity activity, ResultCallback2<ClockOption> callback) {
        super(activity, R.layout.dialog_option_list, true);
        this.callback = callback;
    }

    @Override
    public void initDialog(Dialog dialog) {
        List<String> titles = new ArrayList<>();
        for (ClockOption option : ClockOption.values()) {
            titles.add(activity.getString(option.titleRes) + "\n" + activity.getString(option.descriptionRes));
        }
        ListView list = dialog.findViewById(R.id.option_list);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> {
            dismissDialog();
            callback.onResult(ClockOption.values()[position]);
        });
    }
}
