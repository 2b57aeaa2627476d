package unnamed;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.sdriver.main.wait.TripWaitFragment;

/**
 * Back on the waiting screen without a map: the activity handles it.
 */
public class PrimaryPresenter implements BackPressListener {

    private final TripWaitFragment fragment;

    public PrimaryPresenter(TripWaitFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBackPressed() {
        fragment.mainActivity.handleBackPress();
    }
}
