/*
 * Wait panel variant using the node layout and a WaitNodeController. It picks hotline and payment
 * label strings based on which buttons the fragment has, and hides its layout and node view rather
 * than showing them. setActive reaches the controller before the base class, and setWaitState
 * hides the node view before applying the state.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltafen.sdriver.main.wait.TripWaitFragment;
import com.peltafen.widget.ExtendedTextView;

// Wait panel built on the trip node layout; its extra views stay hidden.
public class TripWaitPanel extends WaitPanelBase {

    public TripWaitPanel(TripWaitFragment fragment) {
        super(fragment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.trip_wait_layout_node;
    }

    @Override
    public void createChild() {
        // waitController stays null until this runs; setActive checks for that.
        waitController = new WaitNodeController(fragment);
    }

    @Override
    public void setPaymentText(TextView textView, String phone) {
        // The payment text depends on whether the hotline button exists, not the payment button.
        if (fragment.hotlineNumberButton == null){
            textView.setText(fragment.getString(R.string.wait_hotline_payment, phone));
        } else {
            textView.setText(fragment.getString(R.string.wait_hotline_payment_node_type, phone));
        }
    }

    @Override
    public void setHotlineText(TextView textView, String phone) {
        // Likewise, the hotline text depends on whether the payment button exists.
        if (fragment.hotlinePaymentButton == null){
            textView.setText(fragment.getString(R.string.wait_hotline_IT, phone));
        } else {
            textView.setText(fragment.getString(R.string.wait_hotline_kt_node_type, phone));
        }
    }

    @Override
    public void hideLayout(int statue){
        LinearLayout layout = this.layout;
        if(layout == null ){
            return;
        }
        // Visibility is only set when it would change.
        if(layout.getVisibility() != View.GONE){
            this.layout.setVisibility(View.GONE);
        }
    }

    @Override
    public synchronized void hideNodeView(int status){
        if(nodeView == null){
            return;
        }
        if(nodeView.getVisibility() != View.GONE){
            nodeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setActive(boolean active) {
        if (waitController != null) {
            waitController.setActive(active);
        }
        super.setActive(active);
    }

    @Override
    public synchronized void setWaitState(int state) {
        // The node view is hidden before applyState runs for the new state.
        setNodeVisibility(View.GONE);
        applyState(state);
    }

    @Override
    public void setExtendedText(ExtendedTextView view, String text){
        view.setText(text);
    }
}
