package unnamed;

import com.peltafen.base.base.BaseActivity;

/**
 * Base of helpers that work for one activity.
 */
public class BaseActivityHelper {
    protected BaseActivity activity;

    public BaseActivityHelper(BaseActivity activity) {
        this.activity = activity;
    }
}
