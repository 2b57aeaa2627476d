/*
 * A session callback that also gives access to a screen's trip and main activity, with hooks for
 * stage listeners, dialogs, menu ids and refreshes.
 */
package unnamed;

import com.peltafen.sdriver.main.MainActivity;

public interface DriverScreen extends SessionCallback {
    void addListener(Trip.StageNextListener listener);

    void showEvent(BaseDialog baseDialog);

    void refresh();

    void setMenuItems(int... ids);

    void removeListener(Trip.StageNextListener listener);

    Trip getTrip();

    MainActivity getMainActivity();

    void notifySegment(Trip.SegmentRecord segment);
}
