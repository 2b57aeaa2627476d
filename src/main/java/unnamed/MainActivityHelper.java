/*
 * Binds the base activity helper to MainActivity; it adds no behaviour of its own.
 */
package unnamed;

import com.peltafen.sdriver.main.MainActivity;

public class MainActivityHelper extends BaseActivityHelper {
    public MainActivityHelper(MainActivity activity) {
        super(activity);
    }
}
