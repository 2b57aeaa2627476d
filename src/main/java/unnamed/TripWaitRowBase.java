package unnamed;

import android.view.View;

import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.main.wait.TripWaitFragment;
import com.peltafen.widget.ExtendedTextView;

/**
 * Base of the wait screens drawn as one row of driver figures: the screen calls are passed on to
 * the row's own hooks.
 */
public abstract class TripWaitRowBase extends WaitStatusPresenter {

    public TripWaitRowBase(TripWaitFragment fragment) {
        super(fragment);
    }

    public abstract void setRate(float rate);

    public abstract void setLabelText(ExtendedTextView label, String text);

    // redraws the row from the stored figures
    public abstract void refresh(View view);

    public abstract void onViewReady(View view);

    public abstract void updateFrom(UpdateStateAck ack);

    public abstract void bindVehiclePlate(View view);

    // the screen is left for target
    public void detach(BaseFragment target) {
    }

    public void initViews(View view) {
        super.applyViewState(view);
        refresh(view);
        onViewReady(view);
    }

    @Override
    public void applyViewState(View view) {
        initViews(view);
    }

    @Override
    public void hideView(View view) {
        bindVehiclePlate(view);
    }

    @Override
    public void setExtendedText(ExtendedTextView view, String text) {
        setLabelText(view, text);
    }

    @Override
    public void showItem(UpdateStateAck ack) {
        super.showItem(ack);
        updateFrom(ack);
    }

    @Override
    public void navigateTo(BaseFragment target) {
        detach(target);
    }
}
