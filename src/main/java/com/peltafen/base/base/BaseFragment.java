/*
 * Base screen that carries its setup in an arguments bundle: the static factories write the
 * controller id, title, layout, menu and next-screen flag, and onCreate reads them back.
 * onCreateView inflates the layout into rootView. onActivityCreated then registers back-press
 * handling, keyboard hiding and the options menu, and runs startInit, which calls the init hooks
 * in a fixed order and finally notifies the ready listener. Adapter methods route packets, events
 * and messages into the overridable callbacks. The flags isViewReady and isStopped track whether
 * the screen is built and showing.
 */
package com.peltafen.base.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;

import unnamed.BaseEventHandler;
import unnamed.LogHelper;
import unnamed.Packet;
import unnamed.SessionCallback;
import unnamed.UiUtils;
import unnamed.TabletMessage;

public abstract class BaseFragment extends Fragment implements ValueCallback, SessionCallback, BaseEventHandler {
    /**
     * Sentinel meaning "not set" for the title, controller and menu ids; the factories fill unused
     * slots with it.
     */
    public static final int NO_ID = -1;
    /**
     * Set in onAttach by casting the host, so the host must be a BaseActivity or the cast throws.
     */
    private BaseActivity activity;  // the fragment activity
    protected View rootView; // the root layout

    protected int titleResId = NO_ID;
    protected int controllerId = NO_ID;
    /**
     * Has no sentinel default; it is filled only from the "resource" argument.
     */
    protected int layoutResId;
    private int menuResId = NO_ID;
    protected Menu menu;
    protected boolean isReturned;
    protected boolean isNextFragment;

    /**
     * Cleared on attach and set in startInit right after initViews, so it stays false if init is
     * skipped or throws before that point.
     */
    protected boolean isViewReady;

    /**
     * activity has been attached => fragment
     */
    private boolean isActivityCreated;
    /**
     * Cleared in onResume and set in onStop.
     */
    protected boolean isStopped;
    private OnFragmentReadyListener listener;

    /**
     * Sets only the layout; every id stays NO_ID.
     */
    protected static Bundle createArgs(@LayoutRes int layoutRes) {
        return createArgsWithController(NO_ID, layoutRes);
    }

    /**
     * Fills the title slot only; controller and menu stay NO_ID.
     */
    protected static Bundle createArgsWithController(int titleId, @LayoutRes int layoutRes) {
        return createArguments(NO_ID, titleId, layoutRes, NO_ID, false);
    }

    /**
     * Sets controller and title; menu stays NO_ID, so no options menu is enabled.
     */
    protected static Bundle createArgsWithMenu(int controllerId, int titleId, @LayoutRes int layoutRes) {
        return createArguments(controllerId, titleId, layoutRes, NO_ID, false);
    }

    /**
     * Sets controller, title and menu id.
     */
    protected static Bundle createArgsWithTitle(int controllerId, int titleId, @LayoutRes int layoutRes, int menuId) {
        return createArguments(controllerId, titleId, layoutRes, menuId, false);
    }

    /**
     * The keys written here must match the ones read in onCreate. This is the only factory that
     * can set isNextFragment to true.
     */
    protected static Bundle createArguments(int controllerId, int titleId, @LayoutRes int layoutRes, int menuId,
                                            boolean isNextFragment) {
        Bundle bundle = new Bundle();
        bundle.putInt("ControllerId", controllerId);
        bundle.putInt("title", titleId);
        bundle.putInt("resource", layoutRes);
        bundle.putInt("menuId", menuId);
        bundle.putBoolean("isNextFragment", isNextFragment);
        return bundle;
    }

    /**
     * The argument is not used. Overrides must call super to keep isReturned set.
     */
    @CallSuper
    public void markReturned(BaseFragment item) {
        isReturned = true;
    }

    public synchronized void onIndexChanged(int index) {
    }

    public void setOnFragmentReadyListener(OnFragmentReadyListener listener) {
        this.listener = listener;
    }

    /**
     * Needs rootView, so it only works once onCreateView has run.
     */
    public <T extends View> T findView(@IdRes int resId) {
        return rootView.findViewById(resId);
    }

    public BaseActivity getBaseActivity() {
        return activity;
    }

    public int getControllerId() {
        return controllerId;
    }

    /**
     * Uses getActivity(), so it must be called while the fragment is attached.
     */
    public void setTitleFromResId() {
        if (titleResId != NO_ID) {
            getActivity().setTitle(titleResId);
        }
    }

    public void setTitle(String title) {
        getActivity().setTitle(title);
    }

    public View getRootView() {
        return rootView;
    }

    public Menu getMenu() {
        return menu;
    }

    public OnFragmentReadyListener getListener() {
        return listener;
    }

    /**
     * Throws until onActivityCreated has run. The new layout is inflated with no parent, so the
     * layout params of its root are dropped. Once rootView exists, every child of rootView is
     * replaced by the new view. Before that, the view is
     * returned unattached.
     */
    public View setViewLayout(int newLayout) {
        if (!isActivityCreated) {
            throw new IllegalArgumentException("Không thể setViewLayout khi chưa attach được activity");
        }
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(newLayout, null);
        if (rootView != null) {
            // The cast requires the root element of the fragment layout to be a ViewGroup.
            ViewGroup contentView = (ViewGroup) rootView;
            contentView.removeAllViews();
            contentView.addView(view);
        }
        return view;
    }

    @Override
    public synchronized void onEvent(TabletMessage message) {
    }

    @Override
    public synchronized void onFailure(int type, Packet packet) {
    }

    @Override
    public synchronized <T> void onValueChanged(int key, T value) {
    }

    @Override
    public synchronized void onResponse(Packet packet) {
    }

    @Override
    public <T> void onDataReceived(T value) {
    }

    // a packet from the dispatch server, handled as a response
    public void onPacket(Packet packet) {
        onResponse(packet);
    }

    // an event of the main screen, handled as a value change
    public void notifyEvent(int code, Object data) {
        onValueChanged(code, data);
    }

    // a trip state update, handled as a value change
    public <T> void onUpdateChange(int code, T data) {
        onValueChanged(code, data);
    }

    // a blackbox message, handled as an event
    public void handleMessage(TabletMessage message) {
        onEvent(message);
    }

    // the trip state code this screen was made for
    public int getStateCode() {
        return controllerId;
    }

    // shown: views made and not stopped
    public boolean isActive() {
        return isViewReady && !isStopped;
    }

    public void registerFragment(Object item) {

    }

    /**
     * isActivityCreated is set first so setViewLayout can be used inside the init hooks. If
     * shouldProcessContent returns false, startInit is skipped and isViewReady stays false. An
     * exception from any init hook stops the remaining hooks and is passed to handleInitError.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isActivityCreated = true;
        if (this instanceof BackPressListener) {
            activity.setBackPressHandler((BackPressListener) this);
        }
        UiUtils.hideSoftKeyboard(activity);
        // The options menu is only requested when a menu id was given, which keeps
        // onCreateOptionsMenu from inflating NO_ID.
        if (menuResId != NO_ID) {
            setHasOptionsMenu(true);
        }
        rootView.setOnTouchListener(new HideKeyboardOnTouchListener(activity));
        boolean isAllowProcessContent = shouldProcessContent();
        if (!isAllowProcessContent) {
            // check flag để xác nhận luồng xử lí
            LogHelper.logDebugFor(this.getClass(), "onActivityCreated: " + this.getClass().getSimpleName() +
                    "; isAllowProcessContent = " + isAllowProcessContent);
            return;
        }
        try {
            startInit(rootView);
        } catch (Exception ex) {
            handleInitError(ex);
        }
    }

    /**
     * Default handling only logs the message; subclasses can override it to recover.
     */
    protected void handleInitError(Exception ex) {
        // if error occur in fragment init view
        // we catch it here and do something
        LogHelper.logDebugFor(this.getClass(), "onInitException: " + ex.getMessage());
    }

    /**
     * Override to return false and keep the view uninitialised after creation.
     */
    public boolean shouldProcessContent() {
        return true;
    }

    /**
     * Both attach overloads do the same work: reset isViewReady, cache the host as a BaseActivity
     * and call onActivityAttached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.isViewReady = false;
        this.activity = (BaseActivity) activity;
        onActivityAttached(this.activity);
    }

    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isViewReady = false;
        activity = (BaseActivity) context;
        onActivityAttached(activity);
    }

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If there are no arguments, getArguments() is null and the exception is only logged, so
        // the fields keep their defaults. A bundle missing a key reads as 0, not NO_ID, so a
        // missing "title" gives titleResId 0.
        try {
            // có cần phải dùng try catch ko
            controllerId = getArguments().getInt("ControllerId");
            titleResId = getArguments().getInt("title");
            layoutResId = getArguments().getInt("resource");
            menuResId = getArguments().getInt("menuId");
            isNextFragment = getArguments().getBoolean("isNextFragment");
        } catch (Exception ex) {
            LogHelper.logDebugError("", ex);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated before super and kept in the menu field for later lookups.
        inflater.inflate(menuResId, menu);
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from the overridable getLayoutResId. It is inflated without attaching
        // to the container, then forced to MATCH_PARENT in both directions.
        rootView = inflater.inflate(getLayoutResId(activity), container, false);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes this fragment to the activity's sendEvent after the framework destroy step.
        activity.sendEvent(this);
    }

    /**
     * True once onActivityCreated has run; nothing here resets it.
     */
    public boolean isAttached() {
        return isActivityCreated;
    }

    /**
     * Override to choose the layout from the host activity instead of the arguments.
     */
    protected int getLayoutResId(BaseActivity activity) {
        return layoutResId;
    }

    @Override
    public void onResume() {
        super.onResume();
        isStopped = false;
    }

    // always works on the fragment's own root view, not on the given one
    protected void startInit(View view) {
        // Order matters: the title is set before initViews, and isViewReady becomes true before
        // afterViewInit, so checks like isActive already pass there. The listener is told last,
        // once the views exist.
        beforeInit(rootView);
        setTitleFromResId();
        initViews(rootView);
        isViewReady = true;
        afterViewInit(rootView);
        if (listener != null) {
            listener.onFragmentReady(this);
        }
        LogHelper.logDebugFor(this.getClass(), "onActivityCreated: " + this.getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        isStopped = true;
    }

    public boolean isNextFragment() {
        return isNextFragment;
    }

    public boolean isReturned() {
        return isReturned;
    }

    public boolean isController(int id) {
        return controllerId == id;
    }

    public boolean isViewReady() {
        return isViewReady;
    }

    public void onActivityAttached(BaseActivity activity) {
    }

    public void onViewAttached(View view) {

    }

    public void beforeInit(View rootView) {

    }

    protected void afterViewInit(View rootView) {

    }

    /**
     * Subclasses bind their views here; it runs inside startInit after beforeInit and the title.
     */
    protected abstract void initViews(View rootView);

    /**
     * Called from startInit once the fragment's views are initialised.
     */
    public interface OnFragmentReadyListener {
        <T> void onFragmentReady(BaseFragment fragment);
    }
}
