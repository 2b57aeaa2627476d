/*
 * Adds nothing to its parent router; it only passes the activity up.
 */
package unnamed;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.MainFragmentRouter;

public class MainActivityHelper2 extends MainFragmentRouter {

    public MainActivityHelper2(MainActivity act) {
        super(act);
    }
}
