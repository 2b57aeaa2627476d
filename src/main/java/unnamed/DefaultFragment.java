package unnamed;

import com.peltafen.sdriver.main.common.TripStateAction;

/**
 * The empty main screen shown while the driver is offline.
 */
public class DefaultFragment extends BaseFragment {

    public static DefaultFragment newInstance() {
        DefaultFragment fragment = new DefaultFragment();
        fragment.setArguments(createArgsWithMenu(TripStateAction.OFFLINE.getCode(), NO_ID, R.layout.default_fragment));
        return fragment;
    }
}
