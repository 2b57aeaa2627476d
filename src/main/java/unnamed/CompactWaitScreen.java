package unnamed;

import com.peltafen.sdriver.main.wait.TripWaitFragment;

/**
 * Compact wait screen: the status buttons on one row above the map.
 */
public class CompactWaitScreen extends WaitStatusPresenter {

    public CompactWaitScreen(TripWaitFragment waitScreen) {
        super(waitScreen);
    }

    @Override
    public int getLayoutId() {
        return R.layout.trip_wait_layout_compact;
    }
}
