/*
 * Base fragment that supplies a trip status through ConfigProvider and passes NEW_TRIP packets to
 * a NewTripController. While the fragment is marked hidden, getConfig reports NONE; otherwise it
 * uses the subclass's defaultMode. The controller is created on first use from the activity
 * captured in beforeInit.
 */
package unnamed;

import android.view.View;

import com.peltafen.sdriver.general.ConfigProvider;
import com.peltafen.sdriver.main.MainActivity;

/**
 * Fragment dùng để bắt sự kiện chuyến xe mới khi nhận gói chuyến xe mới
 */
public abstract class TripFragmentBase extends BaseFragment implements ConfigProvider {

    protected NewTripController tripController;
    protected MainActivity activity62;
    private boolean hidden;

    @Override
    public ConfirmTripMessage.TripStatus getConfig() {
        if (hidden) {
            return ConfirmTripMessage.TripStatus.NONE;
        } else {
            return defaultMode();
        }
    }

    /**
     * The controller is built once and kept. If this is called before beforeInit, it is built with
     * a null activity.
     */
    public NewTripController getTripController() {
        if (tripController == null) {
            tripController = new NewTripController(activity62);
        }
        return tripController;
    }

    @Override
    public void beforeInit(View view) {
        super.beforeInit(view);
        // A host activity that is not MainActivity makes this cast throw ClassCastException.
        this.activity62 = (MainActivity) getActivity();
    }

    @Override
    protected void initViews(View view) {

    }

    protected abstract ConfirmTripMessage.TripStatus defaultMode();

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * The method is synchronized, so two NEW_TRIP packets are handled one at a time. Other message
     * types are ignored.
     */
    @Override
    public synchronized void onResponse(final Packet packet) {
        if (packet.messageType == MessageType.NEW_TRIP) {
            LogHelper.logDebug("Giao diện nhận NewTrip:" + this.getClass().getSimpleName());
            getTripController().handleNewTrip(packet);
        }
    }

}
