package unnamed;

import android.widget.TextView;

/**
 * The finish screen as its trip strategy sees it.
 */
public interface TripFinishCallback {
    void setTotalFee(TextView textView);

    void setWaitTimeVisibility(int visibility);
}
