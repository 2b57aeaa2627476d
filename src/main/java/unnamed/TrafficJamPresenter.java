package unnamed;

import com.peltafen.sdriver.main.MainActivity;

/**
 * Traffic-jam alerts of the driver (ALERT_SOS of type TRAFFIC_JAM): tells the driver when the
 * dispatcher has received one.
 */
public class TrafficJamPresenter {
    public static TrafficJamPresenter instance;

    public MainActivity activity;

    /**
     * The activity passed on the first call is kept, as in SosNoticePresenter.
     */
    public static TrafficJamPresenter getInstance(MainActivity activity) {
        if (instance == null) {
            synchronized (TrafficJamPresenter.class) {
                if (instance == null) {
                    instance = new TrafficJamPresenter(activity);
                }
            }
        }
        return instance;
    }

    private TrafficJamPresenter(MainActivity activity) {
        this.activity = activity;
    }

    public void onResponse(Packet packet) {
        ToastUtil.showToastNoBackground(activity, R.string.notice_traffic_jam_receiv_from_dh);
    }
}
