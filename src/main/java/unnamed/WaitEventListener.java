package unnamed;

import android.view.View;

/**
 * Events of the waiting screen.
 */
public interface WaitEventListener {

    void onHeaderChanged(int event, int data);

    void bindToolbar(View view);
}
