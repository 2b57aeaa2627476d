package unnamed;

import com.peltafen.sdriver.main.MainActivity;

/**
 * Guest bookings the driver creates (CREATE_GUEST_BOOK): tells the driver when the dispatcher has
 * taken one.
 */
public class GuestBookPresenter {
    public static GuestBookPresenter instance;

    public MainActivity activity;

    /**
     * The activity passed on the first call is kept, as in SosNoticePresenter.
     */
    public static GuestBookPresenter getInstance(MainActivity activity) {
        if (instance == null) {
            synchronized (GuestBookPresenter.class) {
                if (instance == null) {
                    instance = new GuestBookPresenter(activity);
                }
            }
        }
        return instance;
    }

    private GuestBookPresenter(MainActivity activity) {
        this.activity = activity;
    }

    public void onResponse(Packet packet) {
        ToastUtil.showToastNoBackground(activity, R.string.guest_book_created);
    }
}
