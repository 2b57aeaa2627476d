package unnamed;

import com.peltafen.sdriver.main.wait.TripWaitFragment;

/**
 * Wait screen of the basic mode: the status buttons and hotlines without the map.
 */
public class BasicWaitScreen extends WaitStatusPresenter {

    public BasicWaitScreen(TripWaitFragment waitScreen) {
        super(waitScreen);
    }

    @Override
    public int getLayoutId() {
        return R.layout.trip_wait_layout_basic;
    }
}
