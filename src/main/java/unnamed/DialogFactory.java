package unnamed;

import androidx.annotation.NonNull;

import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.MainFragmentRouter;

public class DialogFactory extends MainFragmentRouter {
    public DialogFactory(MainActivity activity) {
        super(activity);
    }

    /**
     * Ignores args; only the boolean flag is passed on to BasePaymentFragment.
     */
    @Override
    public BaseFragment createOptionFragment(boolean z, @NonNull Object... args) {
        return BasePaymentFragment.newInstance(z);
    }
}
