package unnamed;

import com.peltafen.sdriver.main.wait.TripWaitFragment;

/**
 * Wait screen that shows the trips around the driver under the status buttons.
 */
public class NearLostWaitScreen extends WaitStatusPresenter {

    public NearLostWaitScreen(TripWaitFragment waitScreen) {
        super(waitScreen);
    }

    @Override
    public int getLayoutId() {
        return R.layout.trip_wait_layout_around;
    }
}
