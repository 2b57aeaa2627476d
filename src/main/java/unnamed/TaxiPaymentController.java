package unnamed;

import com.peltafen.sdriver.main.MainActivity;

/**
 * TripController of the in-taxi payment screen. That screen takes the blackbox's speed updates,
 * which stand in for the blackbox controller's own connection check, so each update sends the
 * ping info with the passenger still on board.
 */
public class TaxiPaymentController extends TripController {
    private DefaultNetworkRequest clockInfo;

    public TaxiPaymentController(MainActivity activity) {
        super(activity);
    }

    public void setSpeed(int kph) {
        if (clockInfo == null) {
            clockInfo = new DefaultNetworkRequest();
            clockInfo.source = DefaultNetworkRequest.Source.CLOCK;
            clockInfo.customerState = DefaultNetworkRequest.CustomerState.HAS_CUSTOMER;
        }
        activity.getBlackBox().setClockInfo(clockInfo);
    }
}
