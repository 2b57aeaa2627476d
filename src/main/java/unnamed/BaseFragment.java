package unnamed;

import android.os.Bundle;
import android.view.View;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.UpdatableScreen;
import com.peltafen.sdriver.general.MainMapView;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.common.IntPairHandler;
import com.peltafen.sdriver.main.common.IntPairListener;
import com.peltafen.sdriver.main.common.StateChangeListener;
import com.google.android.gms.maps.GoogleMap;

/**
 * Base of the fragments shown on the main screen: keeps the hosting MainActivity and the map
 * panel this screen binds to the shared map.
 */
public abstract class BaseFragment extends LocationAwareFragment
        implements IntPairHandler, IntPairListener, StateChangeListener, UpdatableScreen {

    public MainActivity activity;
    public MainActivity mainActivity;
    // the activity holding the shared map
    public MainActivity mapHost;
    protected MainMapView mapView;
    // the layout holds the map panel
    protected boolean hasMap;

    protected static Bundle createArguments(int controllerId, int titleId, int layoutRes, int menuId,
                                            boolean isNextFragment, boolean hasMap) {
        Bundle bundle = createArguments(controllerId, titleId, layoutRes, menuId, isNextFragment);
        bundle.putBoolean("hasMap", hasMap);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasMap = getArguments() != null && getArguments().getBoolean("hasMap");
    }

    /**
     * Makes the map panel for the layout with or without the map.
     */
    @Override
    public void beforeInit(View rootView) {
        super.beforeInit(rootView);
        if (hasMap) {
            initMapPresenter();
        } else {
            initMapHandler();
        }
    }

    protected void initMapPresenter() {
    }

    protected void initMapHandler() {
    }

    /**
     * The first load after the views are made; onReload when the screen comes back.
     */
    @Override
    protected void afterViewInit(View rootView) {
        super.afterViewInit(rootView);
        onStartLoad();
    }

    @Override
    public void onResume() {
        boolean returning = isStopped;
        super.onResume();
        if (returning && isViewReady) {
            onReload();
        }
    }

    protected void onStartLoad() {
    }

    protected void onReload() {
    }

    @Override
    public void onActivityAttached(BaseActivity activity) {
        super.onActivityAttached(activity);
        this.activity = this.mainActivity = this.mapHost = (MainActivity) activity;
    }

    public MainActivity getMainActivity() {
        return activity;
    }

    public MainMapView getMapView() {
        return mapView;
    }

    public void setMapView(MainMapView mapView) {
        this.mapView = mapView;
    }

    /**
     * The pickup can show a direction only when this screen has a map panel.
     */
    public boolean canGetDirection() {
        return mapView != null;
    }

    /**
     * Calls onBaseReady when the screen is left for another main screen fragment.
     */
    @Override
    public void markReturned(com.peltafen.base.base.BaseFragment item) {
        super.markReturned(item);
        onBaseReady(item);
    }

    /**
     * The screen is being left for target.
     */
    public void onBaseReady(com.peltafen.base.base.BaseFragment target) {
    }

    /**
     * Runs after the trip is loaded: bindViews, setupView, onViewCreated, then onCreateContent.
     */
    @Override
    protected void initViews(View rootView) {
        bindViews(rootView);
        setupView(rootView);
        onViewCreated(rootView);
        onCreateContent(rootView);
    }

    public void bindViews(View rootView) {
    }

    public void setupView(View rootView) {
    }

    public void onViewCreated(View rootView) {
    }

    protected void onCreateContent(View rootView) {
    }

    public void onLayoutChanged(int oldLayout, int newLayout) {
    }

    // the results of the map panel's buttons (ViewOnMap)
    @Override
    public void onPairResult(int resultCode1, int resultCode2) {
    }

    @Override
    public void onSizeChanged(int duration, int distance) {
    }

    @Override
    public void onPluginStateChanged(int identifier, int value) {
    }

    // periodic status tick with its data
    public void onPollTick(Object info) {
    }

    // the shared map is ready for this screen
    public void onMapReady(GoogleMap map) {
    }

    /**
     * True when this screen handles back itself.
     */
    public boolean handlesBackPress() {
        return false;
    }
}
