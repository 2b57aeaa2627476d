package unnamed;

import android.view.View;

import com.peltafen.base.base.BaseActivity;

/**
 * Asks for the developer password (setting DEVELOPER_PW, which the company's server sends in the
 * sync; none before it). The listener runs only when the input matches it; any other input just
 * closes the dialog.
 */
public class DeveloperAccessDialog extends InputDialog {

    public DeveloperAccessDialog(BaseActivity activity, View.OnClickListener onGranted) {
        super(activity);
        setInputListener(input -> {
            if (!input.isEmpty() && input.equals(AppSettings.getValue(AppSettings.DEVELOPER_PW))) {
                onGranted.onClick(getInputField());
            }
        });
    }
}
