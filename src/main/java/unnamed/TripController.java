/*
 * Watches tablet messages for the current trip and decides when to finish or leave it. On a
 * disconnected ACK_PING record a counter rises: the completion dialog shows from three and a pause
 * is applied from five. On a connected, valid record, a matching book that reports the trip ended
 * must be seen a fourth time in a row before exitTrip. A record for another book triggers a pause
 * from the fourth time. An EVENT_STATE_TRIP message first resumes, then acts only on the current
 * tripId. applyPause stores tryFinish's result as the paused flag, and that flag stops ping
 * handling.
 */
package unnamed;

import com.peltafen.sdriver.main.BlackboxStatusManager;
import com.peltafen.sdriver.main.MainActivity;

import java.util.Objects;

public class TripController extends PingCounter implements BaseEventHandler {

    /**
     * okCount counts consecutive ended-trip records for this book, and missCount counts records
     * for another book; both stop rising at 3.
     */
    private int okCount, missCount;
    protected MainActivity activity;
    protected boolean paused = false;
    protected AppSettings.Profile settings;
    protected AppSettings.PaymentMethodConfig status;
    protected Trip trip;
    protected BasePaymentFragment mainScreen;
    private ConfirmDialog tripCompleteDialog;

    public TripController(MainActivity activity) {
        this.activity = activity;
        // Requires the current fragment to be a BasePaymentFragment; any other fragment throws
        // ClassCastException.
        mainScreen = (BasePaymentFragment) activity.getCurrentFragment();
        settings = AppSettings.getProfile();
        trip = mainScreen.getTrip();
        status = AppSettings.getPaymentMethodConfig();

    }

    public int getMissCount() {
        return missCount;
    }

    public boolean allowsFinishWithPassenger() {
        return settings.allowFinishWhenHasUser;
    }

    private void refreshPause() {
        applyPause(canComplete());
    }

    @Override
    public <T> void onDataReceived(T eventData) {
    }

    /**
     * Dismisses the completion dialog and any top BaseDialogFragment before leaving through the
     * fragment's back handling.
     */
    private void exitTrip() {
        if (tripCompleteDialog != null) {
            activity.dismissDialogById(tripCompleteDialog.getInstanceCount());
        }

        if (activity.getTopDialogFragment() instanceof BaseDialogFragment) {
            activity.dismissLastDialogFragment();
        }

        mainScreen.onBackPressed();
    }

    private void onAckPing(TabletMessage message) {
        DriveRecord record = (DriveRecord) message.payload;

        // Only a trip bound to a book id above 0 that is not paused is tracked.
        if (trip.blackboxBookId > 0 && !paused) {
            if (!record.isConnected()) {
                counter++;
                BaseDialog dialog = getTripCompleteDialog();
                // Example: the third disconnected ping shows the dialog if isEndTrip is set and
                // the dialog is not already up; the fifth and every later one calls refreshPause.
                if (counter >= 3) {
                    if (!dialog.isShowing() && canComplete()) {
                        activity.showAppDialog(dialog);
                        activity.updateTripState();
                    }
                }

                if (counter >= 5) {
                    refreshPause();
                }
            } else {
                // Invalid connected records are ignored and reset neither count.
                if (!record.isValid()) {
                    return;
                }

                if (record.bookId == trip.blackboxBookId) {
                    missCount = 0;
                    if (record.isTripEnded()) {
                        // Example: ended records on pings one to three raise okCount to 3, and the
                        // fourth calls exitTrip; any not-ended record in between resets the count
                        // to 0.
                        if (okCount < 3) {
                            okCount++;
                        } else {
                            exitTrip();
                        }
                    } else {
                        okCount = 0;
                    }
                } else {
                    okCount = 0;
                    // The first three mismatches only count. From the fourth on, every mismatch
                    // applies a pause, since missCount stays at 3 until a matching record clears
                    // it.
                    if (missCount < 3) {
                        missCount++;
                        return;
                    }
                    applyPause(true);
                }
            }
        }
    }

    private void onTripEvent(TabletMessage message) {
        DataReplyPayload record = (DataReplyPayload) message.payload;
        // Every trip event clears paused before any check, even an event for another trip.
        resume();
        // Only a cancellation of the current trip applies a pause.
        if (record.isCancelled() && Objects.equals(trip.tripId, record.tripId)) {
            applyPause(true);
            return;
        }

        if (!Objects.equals(trip.tripId, record.tripId)) {
            return;
        }

        if (record.isFinished()) {
            exitTrip();
            activity.updateTripState();
        } else if (record.isMeterStopped() && canComplete()) {
            refreshPause();
        }

    }

    private ConfirmDialog getTripCompleteDialog() {
        if (tripCompleteDialog == null) {
            tripCompleteDialog = new ConfirmDialog.Builder()
                    .setMessage(R.string.PaymentFragment_notify_trip_of_clock_finished)
                    .setButtonText(R.string.btn_complete)
                    .setOnConfirm(v -> {
                        // Confirming resets the disconnect counter and applies a pause as
                        // isEndTrip decides.
                        setCounter(0);
                        refreshPause();
                    })
                    .build();
        }
        return tripCompleteDialog;
    }

    private boolean canComplete() {
        return settings.isEndTrip;
    }

    protected void applyPause(boolean pause) {
        // Guest state is set to NO_GUEST on every call, whether or not a pause follows.
        activity.getOperatorInfo().setGuestState(BlackboxStatusManager.GuestState.NO_GUEST);

        // A finish is tried only when pausing and finishing is not disabled; otherwise only the
        // counter is reset and paused keeps its value.
        if (pause && !status.finishDisabled) {
            setPaused(mainScreen.tryFinish());
        } else {
            setCounter(0);
        }
    }

    public void pause() {
        setPaused(true);
    }

    public void resume() {
        setPaused(false);
    }

    public void setMissCount(int missCount) {
        this.missCount = missCount;
    }

    protected void setPaused(boolean pause) {
        LogHelper.logDebug("setPause =======================" + pause);
        paused = pause;
    }

    @Override
    public synchronized void onEvent(TabletMessage message) {
        switch (message.messageId) {
            case ACK_PING:
                onAckPing(message);
                break;
            case EVENT_STATE_TRIP:
                onTripEvent(message);
                break;
            default:
                break;
        }

    }
}
