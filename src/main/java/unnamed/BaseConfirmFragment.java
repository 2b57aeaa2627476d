package unnamed;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.LayoutRes;

/**
 * A trip confirm screen on a layout the subclass picks; onViewCreated runs once the confirm views
 * are bound.
 */
public class BaseConfirmFragment extends TripConfirmFragment {

    protected static Bundle buildArguments(@LayoutRes int layoutRes, boolean isNextFragment, int remainTime) {
        Bundle bundle = createArguments(layoutRes, remainTime);
        bundle.putBoolean("isNextFragment", isNextFragment);
        return bundle;
    }

    @Override
    public void initViews(View root) {
        super.initViews(root);
        onViewCreated(root);
    }
}
