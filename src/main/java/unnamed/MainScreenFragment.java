package unnamed;

import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseActivity;
import com.peltafen.sdriver.main.MainActivity;

/**
 * Base of the waiting screens: back goes to the handler made for the basic (no map) or the map
 * mode.
 */
public abstract class MainScreenFragment extends BaseFragment {

    public MainActivity hostActivity;
    protected BackPressListener backPressListener;

    @Override
    public void onActivityAttached(BaseActivity activity) {
        super.onActivityAttached(activity);
        hostActivity = (MainActivity) activity;
    }

    @Override
    protected void afterViewInit(View rootView) {
        super.afterViewInit(rootView);
        if (isBasicMode()) {
            createPrimaryBackHandler();
        } else {
            createMapBackHandler();
        }
    }

    public boolean isBasicMode() {
        return false;
    }

    protected void createPrimaryBackHandler() {
    }

    protected void createMapBackHandler() {
    }

    public void onMenuItemClick(MainActivity activity, @NonNull MenuItem item) {
    }
}
