/*
 * Handles events for the wait screen of a TripWaitFragment: it accepts every GPS location,
 * forwards network-type changes to the fragment and hides the fragment's bottom node.
 */
package unnamed;

import android.location.Location;
import android.view.View;

import com.peltafen.base.net.NetBroadcastReceiver;
import com.peltafen.sdriver.main.GpsLocationManager;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.wait.TripWaitFragment;
import com.peltafen.sdriver.main.wait.TripWaitMessageHandler;

/**
 * Module xử lý sự kiện ở màn hình Sẵn sàng
 * 
 */
public class WaitScreenListener implements GpsLocationManager.LocationFilter {

	public final TripWaitFragment owner;
	public WaitScreenListener(TripWaitFragment owner) {
		this.owner = owner;
	}
	// ==================
	// Location
	@Override
	public boolean accept(int jobIndex, Location newLocation) {
		return true;
	}

	public void setActive(boolean active) {}

	public void onNetworkStateChanged(Object eventData) {
		NetBroadcastReceiver.NetworkType nt = NetBroadcastReceiver.getNetworkType(owner.activity);
		// Chi xu ly khi ma tinh trang mang thay doi
		if(nt != AppContext.getInstance().lastNetworkType) {
			// The shared lastNetworkType in AppContext is updated before the owner is notified, so
			// repeated broadcasts with an unchanged type reach the owner only once.
			AppContext.getInstance().lastNetworkType = nt;
			owner.onNetworkType(nt);
		}
	}
	
	// ==================
	// Hide Bottom Node
	protected void setBottomNodeVisibility(View view, int visibility) {
		// Returns quietly when the view has no bottom node.
		View bottomNode = view.findViewById(R.id.trip_wait_layout_bottom_node);
        if (bottomNode == null) {
            return;
        }
        bottomNode.setVisibility(visibility);
	}
	
	/**
	 * The activity and handler are not used; only the view is searched.
	 */
	public void hideBottomNode(MainActivity mainActivity, TripWaitMessageHandler handler, View view) {
        setBottomNodeVisibility(view, View.GONE);
	}

}
