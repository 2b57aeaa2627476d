/*
 * Puts every dialog's own layout inside a shared frame: applyContentView sets the frame as the
 * content view and inflates the layout into the frame's content container.
 */
package unnamed;

import android.app.Dialog;
import android.view.ViewGroup;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.ValueCallback;

public abstract class BaseContentDialog extends BaseDialog implements ValueCallback {

    public BaseContentDialog(BaseActivity activity, int layoutRes) {
        super(activity, layoutRes);
    }

    @Override
    protected void applyContentView(Dialog dialog) {
        dialog.setContentView(R.layout.dialog_abstract_layout);
        // This container exists only after the frame layout has been set.
        ViewGroup viewGroup = dialog.findViewById(R.id.dialog_content_layout);
        ViewGroup.inflate(activity, layoutRes, viewGroup);
    }

}
