package unnamed;

import androidx.annotation.StringRes;

import com.peltafen.sdriver.main.MainActivity;

/**
 * Base of the handlers that follow the blackbox's trip events on a screen.
 */
public abstract class TripEventBase {

    /**
     * @return true while the box has a meter clock whose trips this handler follows
     */
    public abstract boolean isActive();

    /**
     * Re-reads the trip state after a trip event of the box.
     */
    protected abstract void refreshTripState();

    /**
     * Tells the driver that the book has to be finished, the message saying why.
     */
    protected void notifyFinishBook(MainActivity activity, @StringRes int messageRes) {
        activity.showAppDialog(new ConfirmDialog(activity, messageRes));
    }
}
