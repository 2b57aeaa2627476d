/*
 * Presenter that keeps all of TripFinishMapPresenter's behaviour except slide-view setup, which
 * does nothing here.
 */
package unnamed;

import android.view.View;

public class EmptyViewHandler extends TripFinishMapPresenter {

    public EmptyViewHandler(PassengerTripFinishFragment fragment) {
        super(fragment);
    }

    @Override
    public void setupSlideView(View slideView) {

    }

}
