package com.peltafen.sdriver.main;

import androidx.annotation.NonNull;

import com.peltafen.base.base.BaseFragment;
import com.peltafen.base.base.UpdatableScreen;
import com.peltafen.model.parcelable.Address;
import com.peltafen.sdriver.general.ActivityNavigator;
import com.peltafen.sdriver.login.LoginFailureAction;
import com.peltafen.sdriver.main.common.TripStateAction;
import com.peltafen.sdriver.main.manualtrip.ManualTripFragment;
import com.peltafen.sdriver.main.wait.TripWaitFragment;
import com.peltafen.sdriver.main.wait.TripWaitInput;
import com.peltafen.sdriver.search.SearchDirection;

import unnamed.AppContext;
import unnamed.R;
import unnamed.BitOps;
import unnamed.BlackBoxController;
import unnamed.CommonUtils2;
import unnamed.DefaultFragment;
import unnamed.LocationAwareFragment;
import unnamed.PassengerTripFinishFragment;
import unnamed.BasePaymentFragment;
import unnamed.ReceivedTripFragment;
import unnamed.SettingFragment;
import unnamed.StateFragment;
import unnamed.ToastUtil;
import unnamed.TripConfirmFragment;

public class MainFragmentRouter extends ActivityNavigator {

    protected MainActivity activity;

    public MainFragmentRouter(MainActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Each call returns a new controller bound to the activity; nothing here keeps it.
     */
    public BlackBoxController createMgr() {
        return new BlackBoxController(activity);
    }

    public BaseFragment createStateFragment(int flag, boolean shouldShowParent){
        return StateFragment.newInstance(flag, shouldShowParent);
    }

    public BaseFragment createDefaultFragment(@NonNull Object... args) {
        return DefaultFragment.newInstance();
    }

    public BaseFragment createManualTripFragment(ManualTripFragment.ManualTripInput manualTripInput) {
        return ManualTripFragment.newInstance(manualTripInput);
    }

    /**
     * args[0] must be an Integer, because it is cast directly. Passing a listener or an empty
     * array here throws a ClassCastException or an ArrayIndexOutOfBoundsException.
     */
    public BaseFragment createSelectedFragment(@NonNull Object... args) {
        return TripConfirmFragment.newInstance((Integer) args[0]);
    }

    /**
     * The varargs are not read. The finish screen gets only the parent flag and the result of
     * isCapabilityAEnabled.
     */
    public BaseFragment createRoleFragment(boolean shouldShowParent, @NonNull Object... args) {
        return PassengerTripFinishFragment.newInstance(shouldShowParent, isCapabilityAEnabled());
    }

    public BaseFragment createOptionFragment(boolean shouldShowOptionFragment, @NonNull Object... args) {
        return BasePaymentFragment.newInstance(shouldShowOptionFragment);
    }

    public BaseFragment createStatusFragment(boolean shouldShowStatusFragment, @NonNull Object... args) {
        return  ReceivedTripFragment.newInstance(shouldShowStatusFragment, isCapabilityBEnabled());
    }

    public MainMessageHandler createHeaderPanel() {
        return new MainMessageHandler(activity);
    }

    public MessageRequestManager createFooterPanel() {
        return new MessageRequestManager(activity);
    }

    public BaseFragment createEmptyFragment(@NonNull Object... args) {
        return SettingFragment.newInstance();
    }

    /**
     * The varargs are ignored. Its input always comes from buildTripWaitInput, so the current
     * session and dataRef flags decide it.
     */
    public LocationAwareFragment createTripWaitFragment(@NonNull Object... args) {
        return TripWaitFragment.newInstance(buildTripWaitInput());
    }

    /**
     * When around-trip display is allowed, by the session or by the ENABLE_SHOW_AROUND_TRIP
     * setting, the stored flags are replaced. The value is 32 if hasFlag reports 32 or 16 in
     * tripWaitFlags, and 4 otherwise. When it is not allowed, tripWaitFlags is passed through
     * unchanged. For example, tripWaitFlags 17 becomes 32 when around-trip is on and stays 17 when
     * it is off.
     */
    public TripWaitInput buildTripWaitInput() {
        TripWaitInput input = new TripWaitInput();
        if (activity.getSession().canShowAroundTrip() || activity.isSettingEnabled(R.bool.ENABLE_SHOW_AROUND_TRIP)){
            if (BitOps.hasFlag(dataRef.tripWaitFlags, 32) || BitOps.hasFlag(dataRef.tripWaitFlags, 16)){
                input.flags = 32;
            }else {
                input.flags = 4;
            }
        }else {
            input.flags = dataRef.tripWaitFlags;
        }
        return input;
    }

    /**
     * Full mode or dataRef.forceEnabled opens the gate. The passenger flag bit 1 must also be set.
     */
    public boolean isCapabilityAEnabled(){
        return (activity.isFullMode() || dataRef.forceEnabled) && BitOps.hasFlag(dataRef.passengerFlags, 1);
    }

    public boolean isCapabilityBEnabled(){
        return (activity.isFullMode() || dataRef.forceEnabled) && BitOps.hasFlag(dataRef.receivedTripFlags, 1);
    }

    /**
     * Unlike A and B, forceEnabled does not count here: only full mode together with bit 1 of
     * tripWaitFlags enables it.
     */
    public boolean isCapabilityCEnabled(){
        return activity.isFullMode() && BitOps.hasFlag(dataRef.tripWaitFlags, 1);
    }

    @Override
    public void openFragment(int flag, boolean shouldShowParent) {
        activity.showFragment(createStateFragment(flag, shouldShowParent));
    }

    @Override
    public void openFragmentWithListener(int flag, boolean shouldShowParent, BaseFragment.OnFragmentReadyListener onFragmentReadyListener) {
        activity.showFragment(createStateFragment(flag, shouldShowParent), onFragmentReadyListener);
    }

    @Override
    public void openTripWait(Object... args) {
        activity.showTripWaitFragment(createTripWaitFragment(args));
    }

    @Override
    public void openDefaultFragment(Object... args) {
        activity.showFragment(createDefaultFragment(args));
    }

    @Override
    public void openManualTrip() {
        activity.showFragment(createManualTripFragment(new ManualTripFragment.ManualTripInput(AppContext.getInstance().currentLocation)));
    }

    @Override
    public void openManualTripWithInput(ManualTripFragment.ManualTripInput manualTripInput) {
        activity.showFragment(createManualTripFragment(manualTripInput));
    }

    @Override
    public void logoutOnReloginFailure() {
        activity.logout(LoginFailureAction.OPERATOR_LOGOUT);
        ToastUtil.showToastNoBackground(activity, R.string.relogin_fail_relogin);
    }

    @Override
    public void openSelectedFragment(Object... args) {
        // A non-listener first argument still reaches createSelectedFragment, which needs it to be
        // the Integer seconds value. In that case the ready listener is null.
        BaseFragment.OnFragmentReadyListener onFragmentReadyListener = !CommonUtils2.isEmptyArray(args) && args[0] instanceof BaseFragment.OnFragmentReadyListener ? (BaseFragment.OnFragmentReadyListener) args[0] : null;
        activity.showFragment(createSelectedFragment(args), onFragmentReadyListener);
    }

    @Override
    public void openRoleFragment(boolean shouldShowParent, Object... args) {
        BaseFragment.OnFragmentReadyListener onFragmentReadyListener = !CommonUtils2.isEmptyArray(args) && args[0] instanceof BaseFragment.OnFragmentReadyListener ? (BaseFragment.OnFragmentReadyListener) args[0] : null;
        activity.showFragment(createRoleFragment(shouldShowParent, args), onFragmentReadyListener);
    }

    @Override
    public void openOptionFragment(boolean shouldShowOptionFragment, Object... args) {
        BaseFragment.OnFragmentReadyListener onFragmentReadyListener = !CommonUtils2.isEmptyArray(args) && args[0] instanceof BaseFragment.OnFragmentReadyListener ? (BaseFragment.OnFragmentReadyListener) args[0] : null;
        activity.showFragment(createOptionFragment(shouldShowOptionFragment, args), onFragmentReadyListener);
    }

    @Override
    public void openStatusFragment(boolean shouldShowStatusFragment, Object... args) {
        BaseFragment.OnFragmentReadyListener onFragmentReadyListener = !CommonUtils2.isEmptyArray(args) && args[0] instanceof BaseFragment.OnFragmentReadyListener ? (BaseFragment.OnFragmentReadyListener) args[0] : null;
        activity.showFragment(createStatusFragment(shouldShowStatusFragment, args), onFragmentReadyListener);
    }

    @Override
    public void openEmptyFragment(Object... args) {
        activity.showFragment(createEmptyFragment(args));
    }

    public void showOffline() {
        openDefaultFragment();
    }

    public void showDriverConfirm(int remainSeconds, boolean shouldShowParent) {
        // Builds the confirm screen directly with the WAIT_DRV_CONFIRM action instead of going
        // through createSelectedFragment. shouldShowParent is not read.
        activity.showFragment(TripConfirmFragment.newInstance(remainSeconds, TripStateAction.WAIT_DRV_CONFIRM));
    }

    public void showOperatorConfirm(int elapsedSeconds) {
        // The seconds value travels as args[0], so no ready listener is attached and
        // createSelectedFragment reads it as the Integer.
        openSelectedFragment(elapsedSeconds);
    }

    public void showReceivedFragment(boolean shouldShowParent, UpdatableScreen.OnReadyListener listener) {
        // The listener is forwarded as args[0]. It becomes the fragment-ready listener only if it
        // also implements BaseFragment.OnFragmentReadyListener; otherwise null is passed.
        openStatusFragment(shouldShowParent, listener);
    }

    public void showDoingFragment(boolean shouldShowParent, UpdatableScreen.OnReadyListener listener) {
        openRoleFragment(shouldShowParent, listener);
    }

    public void showPaymentFragment(boolean shouldShowParent, UpdatableScreen.OnReadyListener listener) {
        openOptionFragment(shouldShowParent, listener);
    }

    /**
     * The user is in the car: the doing screen follows as the next step.
     */
    public void setUserCaught(boolean isNextFragment) {
        // No varargs are passed, so the doing screen opens without a ready listener.
        openRoleFragment(isNextFragment);
    }

    /**
     * Back to the doing screen; true when it follows the catch as the next step.
     */
    public void navigateBack(boolean isNextFragment) {
        openRoleFragment(isNextFragment);
    }

    public void setManualTripStarted(boolean isNextFragment) {
        openRoleFragment(isNextFragment);
    }

    /**
     * The trip was accepted: the going-to-pick-up screen follows.
     */
    public void setAccepted(boolean isNextFragment) {
        // Marks the current booking as going before the status screen is built and shown.
        activity.getCurrentBook().setGoing(activity);
        openStatusFragment(isNextFragment);
    }

    public void setOverlayVisible(boolean isNextFragment) {
        openStatusFragment(isNextFragment);
    }

    /**
     * A created manual trip that is accepted at once starts with the passenger on board.
     */
    public void showCreatedTrip(boolean isNextFragment) {
        openRoleFragment(isNextFragment);
    }

    /**
     * A created manual trip that still needs the pick-up.
     */
    public void showCreatedTripDetail(boolean isNextFragment) {
        openStatusFragment(isNextFragment);
    }

    /**
     * A test route replay has ended: the payment screen follows.
     */
    public void setGpsTestDone(boolean isNextFragment) {
        openOptionFragment(isNextFragment);
    }

    public void onTestFinished(boolean isNextFragment) {
        openOptionFragment(isNextFragment);
    }

    /**
     * A replay feeds the running trip, so its screen comes back.
     */
    public void onTestStarted() {
        activity.closeSettingScreen();
    }

    public void handleBackPressed() {
        activity.closeSettingScreen();
    }

    /**
     * The trip is over: back to waiting.
     */
    public void setIdle(boolean isIdle) {
        // isIdle is not read: every call opens the waiting screen.
        openTripWait();
    }

    public void setPriority(int flag, boolean shouldShowParent) {
        openFragment(flag, shouldShowParent);
    }

    public void setAdvertTitle(String filePath) {
        openVideoPlayer(filePath);
    }

    public void openSearch(SearchDirection origin, Address defAddress) {
        openSearchAddress(origin, defAddress);
    }

    public void startSearch(SearchDirection origin, Address defAddress) {
        openSearchAddress(origin, defAddress);
    }
}
