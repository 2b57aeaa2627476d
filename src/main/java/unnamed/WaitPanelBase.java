package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltafen.sdriver.main.wait.TripWaitFragment;

/**
 * Base of the wait panels built around a node view: the screen calls are passed on to the panel's
 * own hooks, and the node controller made by createChild takes the place of the screen listener.
 */
public abstract class WaitPanelBase extends WaitStatusPresenter {
    protected final TripWaitFragment fragment;
    protected WaitNodeController waitController;
    // the blackbox status layout
    protected LinearLayout layout;
    // the blackbox status button
    protected View nodeView;

    public WaitPanelBase(TripWaitFragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }

    public abstract void createChild();

    public abstract void setPaymentText(TextView textView, String phone);

    public abstract void setHotlineText(TextView textView, String phone);

    public abstract void hideLayout(int status);

    public abstract void hideNodeView(int status);

    public abstract void setWaitState(int state);

    // the driver's ready state, for the panel's own views
    public void setActive(boolean active) {
    }

    protected void setNodeVisibility(int visibility) {
        if (nodeView != null) {
            nodeView.setVisibility(visibility);
        }
    }

    // the blackbox state as the plain wait screen shows it
    protected void applyState(int state) {
        super.showMessage(state);
    }

    @Override
    public void refresh() {
        createChild();
        tripHelper = waitController;
    }

    @Override
    public void applyViewState(View rootView) {
        layout = rootView.findViewById(R.id.state_bb_layout);
        nodeView = rootView.findViewById(R.id.state_bb);
        super.applyViewState(rootView);
    }

    @Override
    public void setHintText(TextView textView, String text) {
        setPaymentText(textView, text);
    }

    @Override
    public void setTextValue(TextView textView, String text) {
        setHotlineText(textView, text);
    }

    @Override
    public void showToast(int visibility) {
        hideLayout(visibility);
        hideNodeView(visibility);
    }

    @Override
    public void showMessage(int state) {
        setWaitState(state);
    }

    /**
     * The panel is active while the driver is ready to work.
     */
    @Override
    public void setLoading(boolean ready) {
        super.setLoading(ready);
        setActive(ready);
    }
}
