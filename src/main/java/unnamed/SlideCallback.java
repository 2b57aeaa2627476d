package unnamed;

import android.view.View;

import com.peltafen.widget.SlideLeftViewWidget;

/**
 * Hides the map controls while the trip panel is slid in, and shows them when it slides out.
 */
public class SlideCallback implements SlideLeftViewWidget.SlideListener {
    private final PassengerFragment host;

    public SlideCallback(PassengerFragment host) {
        this.host = host;
    }

    @Override
    public void onShown(View view) {
        host.mapHost.setControlsVisibility(View.GONE);
    }

    @Override
    public void onHidden(View view) {
        host.mapHost.setControlsVisibility(View.VISIBLE);
    }
}
