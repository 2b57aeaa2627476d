/*
 * Drives the SOS button. A click sends an SOS request over TCP and stores the moment the lock ends
 * in shared preferences. The button then stays disabled until that moment, and a Handler
 * re-enables it. The state survives restarts because the stored end time is read back in
 * setButton. A single shared instance serves as the button's click listener and also as the
 * session callback whose response shows a toast.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.IconTextButton;

public class SosNoticePresenter implements SessionCallback, View.OnClickListener {
    /**
     * Holds the shared instance. The activity passed to the first getInstance call is kept for the
     * life of this instance.
     */
    public static SosNoticePresenter instance;
    
    private static final String NOTICE_SOS_KEY = "KEY_SHARE_CONFIG_NOTICE_SOS";
    
    public MainActivity activity;
    private IconTextButton button;
    private final int sosDelayMillis;
    
    /**
     * Double-checked creation: later calls return the existing instance and ignore their activity
     * argument.
     */
    public static SosNoticePresenter getInstance(MainActivity activity) {
        if (instance == null) {
            synchronized (SosNoticePresenter.class) {
                if (instance == null) {
                    instance = new SosNoticePresenter(activity);
                }
            }
        }
        return instance;
    }
    
    private SosNoticePresenter(MainActivity activity) {
        this.activity = activity;
        sosDelayMillis = activity.getIntegerRes(R.integer.NOTICE_SOS_DELAY_TIMER_FOR_CLICK);
    }
    
    private long getNoticeTime() {
        // With nothing stored, the default is the current time, so runningTime comes out near zero
        // and the button is enabled at once or after a zero delay.
        return AppPreferences.getPreferences().getLong(NOTICE_SOS_KEY, System.currentTimeMillis());
    }
    
    /**
     * Zero removes the key, so the next read falls back to the current time.
     */
    private void saveNoticeTime(long sossendTime) {
        SharedPreferences.Editor edit = AppPreferences.getPreferences().edit();
        if (sossendTime == 0L) {
            edit.remove(NOTICE_SOS_KEY);
        } else {
            edit.putLong(NOTICE_SOS_KEY, sossendTime);
        }
        edit.apply();
    }
    
    private void resetButtonMargins() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        if (button != null && button.getIcon() != null) {
            button.getIcon().setLayoutParams(lp);
        }
    }
    
    /**
     * The stored value is the end of the lock window, not the click time. With a 30000 ms delay
     * and a click 10 s ago, runningTime is 20000, so the button is disabled and re-enabled after
     * 20000 ms. A stored time further ahead than the delay enables it immediately. button must
     * already be set.
     */
    private void updateNoticeState() {
        long lastSendtime = getNoticeTime();
        long runningTime = lastSendtime - System.currentTimeMillis();
        boolean showWaiting = runningTime >= 0 && runningTime <= sosDelayMillis;
        if (showWaiting) {
            button.setDisabled(R.color.gray_dark);
            if (handler == null) {
                handler = new Handler();
            }
            // Dropping earlier posts leaves at most one pending re-enable.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(() -> button.enableWithListener(getInstance(activity), R.color.notice_sos_bg), runningTime);
        } else {
            button.enableWithListener(getInstance(activity), R.color.notice_sos_bg);
            cancelPendingUpdate();
        }
    }
    
    private void cancelPendingUpdate() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
    
    public void setButton(IconTextButton button, boolean isSplitScreen) {
        this.button = button;
        if (isSplitScreen) {
            resetButtonMargins(); //clear iconButton margin
        }
        updateNoticeState();
    }
    
    @Override
    public void onClick(View v) {
        // Nothing is sent or stored unless the operator connection check passes.
        if (!activity.checkOperatorConnected()) {
            return;
        }
        SosRequest request = new SosRequest(AlertSosAck.RequestType.SOS);
        if (activity.getCurrentBook() != null) {
            request.tripId = activity.getCurrentBook().tripId;
        }
        request.userId = UiUtils.getDeviceId(activity);
        activity.sendTcpMessageChecked(request);
        // The lock end is the click time plus the delay, and updateNoticeState then disables the
        // button for that span.
        saveNoticeTime(System.currentTimeMillis() + sosDelayMillis);
        updateNoticeState();
    }
    
    /**
     * Shared by updateNoticeState and cancelPendingUpdate; it is null whenever no re-enable is
     * pending.
     */
    private Handler handler;
    
    @Override
    public void onFailure(int type, Packet packet) {
    
    }
    
    @Override
    public void onResponse(Packet packet) {
        ToastUtil.showToastNoBackground(activity, R.string.notice_sos_receiv_from_dh);
    }
    
}
