package unnamed;

/**
 * An empty main screen standing for the trip state given as flag; shouldShowParent tells whether
 * it comes after another screen.
 */
public class StateFragment extends BaseFragment {

    public static StateFragment newInstance(int flag, boolean shouldShowParent) {
        StateFragment fragment = new StateFragment();
        fragment.setArguments(createArguments(flag, NO_ID, R.layout.default_fragment, NO_ID, shouldShowParent));
        return fragment;
    }
}
