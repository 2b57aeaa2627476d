package unnamed;

import com.peltafen.sdriver.main.wait.TripWaitFragment;

/**
 * Wait screen that puts the alert list first, with the status buttons below it.
 */
public class WaitAlertScreen extends WaitStatusPresenter {

    public WaitAlertScreen(TripWaitFragment waitScreen) {
        super(waitScreen);
    }

    @Override
    public int getLayoutId() {
        return R.layout.trip_wait_layout_alert;
    }
}
