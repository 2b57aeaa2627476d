/*
 * Screen for a trip the driver has accepted and is heading to. It binds the pickup, note and
 * keep-user views, hides the destination and fixed price, and picks a call/invite strategy from
 * the trip's options and settings. It also picks a catch-user presenter from the session status
 * and the catch-check config. Location updates through accept send driver-gone notices and
 * slow-pickup warnings. onValueChanged routes numbered events to operator-catch handling, offline
 * mode and tracker reset. setupView must fill the config fields and presenter before onViewCreated
 * and accept read them.
 */
package unnamed;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.peltafen.base.base.AlertHelper;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.main.MainHelpers;
import com.peltafen.sdriver.main.common.DriverOption;
import com.peltafen.sdriver.main.common.ReloginStatus;
import com.peltafen.sdriver.main.common.TripBaseFragment;
import com.peltafen.sdriver.main.common.TripRequestType;
import com.peltafen.sdriver.main.common.TripStateAction;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.IconTextButton;
import com.peltafen.widget.ImageTextViewLayout;
import com.peltafen.widget.PriceLayout;
import com.peltafen.widget.ToAddressLayout;

public class ReceivedTripFragment extends TripBaseFragment implements View.OnClickListener {
    /**
     * Its text and background are changed by setCallButtonText and refreshCallButtonState.
     */
    public IconTextButton callBtn;

    protected IconTextButton driverCancelBtn;

    /**
     * Read from the trip's ENABLE_CALL_BTN option in setupView and forced true by
     * enableCallAndInvite; createCallStrategy and refreshCallButtonState branch on it.
     */
    public boolean callEnabled = false;

    /**
     * Set in setupView, either from the ALWAYS_OPERATOR_TRIP resource or from the trip. Read by
     * createCallStrategy and initKeepUserButton, so it must be set before those run.
     */
    public boolean isOperatorTrip;

    protected ImageTextViewLayout tripInfoLayout;
    public IconTextButton meetCustomerBtn;
    protected ExtendedTextView noteText;

    public IconTextButton inviteBtn;

    public View keepUserLayout;
    protected IconTextButton keepUserBtn;

    public static ReceivedTripFragment newInstance(boolean isOperator, boolean hasMap) {
        ReceivedTripFragment fragment = new ReceivedTripFragment();
        Bundle args = createArguments(isOperator, hasMap);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both layouts share the GOING state code and the -1 placeholders; only the layout id and the
     * trailing map flag differ.
     */
    protected static Bundle createArguments(boolean isOperator, boolean hasMap) {
        Bundle args;

        if (hasMap) {
            args = createArguments(TripStateAction.GOING.getCode(), -1, R.layout.trip_received_has_map_layout, -1, isOperator, true);
        } else {
            args = createArguments(TripStateAction.GOING.getCode(), -1, R.layout.trip_received_layout, -1, isOperator, false);
        }
        return args;
    }

    @Override
    public void onBaseReady(BaseFragment savedFragment) {
        super.onBaseReady(savedFragment);
        if (userInfoPanel != null) {
            userInfoPanel.cancelPendingCallbacks();
        }
        dismissCatchedDialog();
    }

    @Override
    public void onViewCreated(View view) {
        // initMeetCustomerButton reads catchedUserPresenter, and initCallService reads
        // isOperatorTrip, callEnabled and maxDriverGoneDistance. All of these are set in
        // setupView.
        bindFromAddress(view, R.id.ReceivedFragment_from_layout);
        bindToAddress(view, R.id.ReceivedFragment_to_layout);
        bindFixedPrice(R.id.ReceivedFragment_price);
        bindNote(view, R.id.ReceivedFragment_trip_notes);
        initKeepUserButton(view);
        callBtn = view.findViewById(R.id.trip_received_call_btn);

        inviteBtn = view.findViewById(R.id.invite_btn);

        initMeetCustomerButton(view);
        initDriverCancelButton(view);
        initCallService();

        initCatchedUserTracker();

        showAlertText(R.string.trip_book_from_user, R.id.ReceivedFragment_alert_unitsource_trip);
    }

    /**
     * Reached through event 1012 in onValueChanged. Each view is null-checked because the
     * keep-user layout and info panel may be absent.
     */
    protected void onOfflineMode() {
        ConfirmDialog dialog = new ConfirmDialog(mainActivity, R.string.runable_mode_notice_offline_mode);
        mainActivity.showAppDialog(dialog);
        if (keepUserLayout != null) keepUserLayout.setVisibility(View.GONE);
        if (userInfoPanel != null) userInfoPanel.hide();
        if (driverCancelBtn != null) driverCancelBtn.setVisibility(View.GONE);
    }

    @Override
    public ToAddressLayout bindToAddress(View view, @IdRes int layoutId) {
        ToAddressLayout addrLayout = view.findViewById(layoutId);
        if (addrLayout != null) {
            addrLayout.getStartIconView().setVisibility(View.GONE);
            if (trip.hasToAddress()) {
                addrLayout.getAddressText().setText(trip.toAddress.name);
            }
            addrLayout.setVisibility(View.GONE);
        }
        return addrLayout;
    }

    @Override
    public PriceLayout bindFixedPrice(int layoutId) {
        PriceLayout priceLayout = rootView.findViewById(layoutId);
        if (priceLayout != null) {
            priceLayout.setVisibility(View.GONE);
        }
        return priceLayout;
    }

    public void callGuest() {
        // The call flag is set before dialing, and the server is told afterwards through
        // sendCallUserCommand.
        trip.setEventFlag(TripRequestType.GOING_CALL_GUEST, true);

        // Dial to the end user
        UiUtils.dialPhone(mainActivity, trip.phone);

        sendCallUserCommand();
    }

    public void callGuestNumber(String phoneNo) {
        trip.setEventFlag(TripRequestType.GOING_CALL_GUEST, true);

        // Dial to the end user
        UiUtils.dialPhone(mainActivity, phoneNo);

        sendCallUserCommand();
    }

    /**
     * Returns true right away; the cancel request itself is sent only once a reason is picked in
     * the dialog.
     */
    public boolean onDriverCancel() {
        showCancelReasonDialog();
        return true;
    }

    /**
     * Stops the alert and closes the top dialog before attempting the catch; the return value is
     * isPresenterReady's.
     */
    public boolean confirmExit() {
        AlertHelper.stopAlert(mainActivity);
        mainActivity.dismissLastDialogFragment();
        return isPresenterReady();
    }

    public boolean closeWithConfirm() {
        AlertHelper.stopAlert(mainActivity);
        mainActivity.dismissLastDialogFragment();
        return isPresenterReady();
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);

        LoadingDialogHelper.hideLoading(mainActivity);
        inviteCallHelper = new InviteCallHelper(this);

        trip.attach(mainActivity);
        callEnabled = trip.isOptionEnabled(DriverOption.ENABLE_CALL_BTN);
        // When the bool resource is true, isOperatorTrip is true whatever trip.isOperator()
        // returns.
        if (mainActivity.getBooleanRes(R.bool.ALWAYS_OPERATOR_TRIP)) isOperatorTrip = true;
        else  isOperatorTrip = trip.isOperatorUnit();

        maxDriverGoneDistance = AppSettings.getInt("MAX_DRIVER_GONE_DISTANCE");
        verifyCatchUserConfig = AppSettings.getVerifyCatchUserConfig();
        initPresenter(false);
        slowCatchedConfig = AppSettings.parseJson("SLOW_CATCHED_WARNING", AppSettings.StatusDelayConfig.class);

        // Only with the feature enabled is the start time recorded; otherwise it stays zero and is
        // never read, since showSlowCatchedWarning checks the same flag first.
        if (isSlowCatchedEnabled()) {
            this.slowCatchedStartTime = System.currentTimeMillis();

        }
        initCatchedWatcher();
        initOperatorFlags();
        LogHelper.logValue(trip.getOptions());
    }

    /**
     * Returns true as soon as the price dialog is shown, leaving the catch to its callback. That
     * callback calls catchUser whatever boolean it receives. Otherwise the presenter's own
     * catchUser result is returned.
     */
    public boolean isPresenterReady() {
        // The company's catch check asks for the price first: a trip not yet at a fixed price goes
        // through the price dialog, and the catch follows the price the server took.
        if (verifyCatchUserConfig.calcPrice && !trip.isFixedTrip()) {
            mainActivity.showFragmentDialog(calcPriceFragment = CalcPriceDialogFragment.newInstance(priced -> catchedUserPresenter.catchUser()));
            return true;
        }
        return catchedUserPresenter.catchUser();
    }

    protected void initOperatorFlags() {
        // createCallStrategy checks ENABLE_SHOW_PHONE_VIP_USER, so this flag only affects the
        // strategy if set before initCallService runs.
        if (trip.getOptions().isEnabled() || trip.operatorType == NewTripMessage.OperatorType.ASSIGN_DRIVER) {
            trip.setOption(DriverOption.ENABLE_SHOW_PHONE_VIP_USER, true);
        }
    }

    protected void initDriverCancelButton(View view) {
        driverCancelBtn = (IconTextButton) findView(R.id.driver_cancel_btn);
        driverCancelBtn.setOnClickListener(v -> onDriverCancel());
    }

    @Override
    protected boolean isAlertEnabled() {
        return mainActivity.getBooleanRes(R.bool.RECV_ALERT_USER_TRIP);
    }

    @Override
    protected void onStartLoad() {
        setMapView(new StartLoadAction(this));
    }

    @Override
    protected void onReload() {
        setMapView(new ReloadAction(this));
    }

    @Override
    public boolean accept(int newState, Location newLocation) {
        checkDriverGone();
        showSlowCatchedWarning();
        return true;
    }

    protected long slowCatchedStartTime;
    protected AppSettings.StatusDelayConfig slowCatchedConfig;
    protected MessageHandler callButtonController;

    public void initCallService() {
        // The strategy is chosen once here and handed this fragment through onEvent;
        // enableCallAndInvite can replace it later.
        callButtonController = createCallStrategy();
        callButtonController.onEvent(this);
        checkDriverGone();
    }

    protected void sendDriverGoneNotice() {
        // Uses the NoCheck send variant, as the slow-pickup warning also does.
        mainActivity.sendTcpMessageNoCheck(new DriverGoneCommand(trip.tripId,
                AppContext.getInstance().currentLocation));
    }

    @Override
    public synchronized void onEvent(TabletMessage data) {
        if (!isStopped && catchedUserTracker != null) {
            catchedUserTracker.onTrackingUpdate(data);
        }
    }

    /**
     * True when the catch alert was deferred because the map was visible but not yet loaded. The
     * alert's positive button then skips map state 1.
     */
    protected boolean pendingCatchedAlert;

    @ExposedMethod("processOperatorCatched")
    public void processOperatorCatched() {
        if (trip.reloginStatus != ReloginStatus.CATCHED_CAR) {
            return;
        }

        if (mainActivity.mapController.isVisible() && !mainActivity.mapController.isLoaded()) {
            pendingCatchedAlert = true;
            return;
        }

        pendingCatchedAlert = false;
        showCatchedUserAlert();
    }

    protected void sendCallUserCommand() {
        // Tell the server that the driver has called the user
        int commandId = getResources().getInteger(R.integer.HAS_CALL_USER_COMNAMD_ID);
        mainActivity.getTcpConnection().sendMessage(new TripCommand(commandId,
                trip.tripId, AppContext.getInstance().currentLocation));
    }

    protected int maxDriverGoneDistance;

    protected void checkDriverGone() {
        // Sends when NOTICE_DRIVER_GONE is off and the driver is nearer the pickup than the limit.
        // With a limit of 300 and a distance of 120 it sends; at 450 it does not. Nothing here
        // sets the option, so each qualifying call sends again.
        if (!trip.isOptionEnabled(DriverOption.NOTICE_DRIVER_GONE) && AppContext.getInstance().getDistance(trip.fromAddress.location)
                < maxDriverGoneDistance) {
            sendDriverGoneNotice();
        }
    }

    public boolean isSlowCatchedEnabled() {
        return slowCatchedConfig != null && slowCatchedConfig.enabled;
    }

    protected int slowCatchedAlertCount = 0;
    /**
     * Caps slow-pickup warnings at five per fragment instance, counted in slowCatchedAlertCount.
     */
    protected static final int MAX_SLOW_CATCHED_ALERTS = 5;

    protected void showSlowCatchedWarning() {
        // Fires once the configured delay has passed since setupView, then on each later location
        // update until the cap. With delayMillis 60000, updates from 60 s onward each send one
        // command until five have gone out.
        if (isSlowCatchedEnabled()
                && !trip.isOptionEnabled(DriverOption.SLOW_CATCHED_WARNING)
                && System.currentTimeMillis() >= slowCatchedStartTime + slowCatchedConfig.delayMillis
                && slowCatchedAlertCount < MAX_SLOW_CATCHED_ALERTS) {
            ++slowCatchedAlertCount;
            mainActivity.sendTcpMessageNoCheck(new TripCommand(mainActivity.getIntegerRes(R.integer.ReceivedFragment_SLOW_CATCHED_WARNING),
                    trip.tripId, AppContext.getInstance().currentLocation));
        }
    }

    /**
     * Kept so that onActivityResult can forward results to the open price dialog.
     */
    public CalcPriceDialogFragment calcPriceFragment;

    public void setTripActionListener(MobileCommand tripActionListener) {
        this.tripActionListener = tripActionListener;
    }

    public MobileCommand tripActionListener;

    /**
     * Every internal use checks it for null.
     */
    public InviteButtonController userInfoPanel;

    public void setCallButtonText(String text) {
        callBtn.setText(text);
    }

    /**
     * Calls catchedUserPresenter, so initPresenter must already have run.
     */
    public IconTextButton initMeetCustomerButton(View view) {
        meetCustomerBtn = view.findViewById(R.id.trip_confirm_gapkhach_btn);
        catchedUserPresenter.showFinishButton();
        return meetCustomerBtn;
    }

    public void enableCallAndInvite() {
        // Replaces whatever createCallStrategy chose with DefaultStrategy, regardless of the
        // trip's options.
        callEnabled = true;
        callButtonController = new DefaultStrategy(this);
        callButtonController.onEvent(this);
    }

    public void setCatchedListener(InvitationResponse.Decision catchedListener) {
        catchedUserPresenter.onStateChanged(catchedListener);
    }

    public void showCancelReasonDialog() {
        // The dialog lists reasons for the GOING state with GOING_CANCEL status.
        CommandListDialog dialog = CommandListDialog.newInstance(R.string.trip_confirm_reason_cancel, TripStateAction.GOING, MobileCommand.Status.GOING_CANCEL);
        // The chosen reason replaces tripActionListener and goes to the server with the cancel.
        dialog.setSelectionListener(listener -> {
            tripActionListener = listener;
            mainActivity.sendTcpMessage(new DriverCancelRequest(trip.tripId, listener, AppContext.getInstance().currentLocation));
        });
        mainActivity.showFragmentDialog(dialog);
    }

    @Override
    public synchronized void onResponse(Packet change) {
        // Forwards to the watcher made in initCatchedWatcher; responses that arrive before then
        // are dropped.
        if (catchedUserWatcher != null) catchedUserWatcher.onResponse(change);
    }

    public void dismissCatchedDialog() {
        // Only a CommandListDialog on top is closed; any other top dialog is left open.
        if (mainActivity != null
                && mainActivity.getTopDialogFragment() != null
                && mainActivity.getTopDialogFragment() instanceof CommandListDialog) {
            mainActivity.dismissLastDialogFragment();
        }
    }

    public void showCatchedUserAlert() {
        // Shown with a vibration notification for the operator-catch message type.
        DialogBuilder dialog = createCatchedAlert(R.string.trip_confirm_alert_catched_user);
        mainActivity.showAppDialog(dialog);
        MainHelpers.notifyWithVibration(mainActivity, MessageType.OPERATOR_CATCHED);
    }

    public boolean checkCatchedUserDistance() {
        // A setting of zero or less turns this check off. With 500 and a distance of 800 to
        // pickup, the far-user alert is shown and false is returned.
        int distance = AppSettings.getInt("MIN_CATCHED_USER_DISTANCE_ALERT");
        if (distance > 0 && AppContext.getInstance().getDistance(trip.fromAddress.location) > distance) {
            DialogBuilder dialog = createCatchedAlert(R.string.trip_confirm_alert_catched_far_user);
            mainActivity.showAppDialog(dialog);
            return false;
        }
        return true;
    }

    public DialogBuilder createCatchedAlert(int msgResId) {
        return new DialogBuilder.Builder()
                .setTitle(msgResId)
                .setMessage(R.string.trip_confirm_gapkhach_btn)
                .setPositiveListener(view -> {
                    if (!pendingCatchedAlert && mapView != null) {
                        mapView.updateState(1, null);
                    }
                    if (mapView != null) mapView.updateState(2, null);
                    confirmExit();
                })
                .setNegativeText(R.string.btn_exit)
                .build();
    }

    protected void initCatchedUserTracker() {
        // Also called for event 1010, which replaces the previous tracker with a new one.
        catchedUserTracker = new CatchedUserTracker(mainActivity);
    }

    /**
     * Returns true only when the button is shown. It is hidden for operator trips, when the
     * ENABLE_KEEP_USER setting is off, or when the trip already has that option. The click sends
     * the current book's tripId rather than trip.tripId.
     */
    public boolean initKeepUserButton(View view) {
        keepUserBtn = view.findViewById(R.id.ReceivedFragment_keep_user_btn);
        keepUserLayout = view.findViewById(R.id.ReceivedFragment_keep_user_layout);
        if (keepUserBtn == null || keepUserLayout == null) {
            return false;
        }
        if (isOperatorTrip
                || !AppSettings.getBoolean("ENABLE_KEEP_USER")
                || trip.isOptionEnabled(DriverOption.ENABLE_KEEP_USER)) {
            keepUserLayout.setVisibility(View.GONE);
        } else {
            keepUserLayout.setVisibility(View.VISIBLE);
            keepUserCommandId = mainActivity.getIntegerRes(R.integer.ReceivedFragment_KEEP_USER_COMNAMD_ID);
            keepUserBtn.setVisibility(View.VISIBLE);
            keepUserBtn.setText(R.string.trip_confirm_keep_user_btn);
            keepUserBtn.setIconResource(R.drawable.ic_keep_user);
            keepUserBtn.setOnClickListener(view1
                    -> mainActivity.sendTcpMessage(new TripCommand(keepUserCommandId,
                    mainActivity.getCurrentBook().tripId, AppContext.getInstance().currentLocation)));
            return true;
        }
        return false;
    }

    protected int keepUserCommandId;

    public InviteCallHelper inviteCallHelper;

    protected void refreshCallButtonState() {
        // When callEnabled is true, the call button gets the disabled background and the
        // not-allowed text, and the info panel is hidden; otherwise the panel is shown.
        if (callEnabled) {
            callBtn.applyBackground(R.drawable.btn_received_take_phone_disable_bkg);
            callBtn.setText(R.string.trip_confirm_not_allow_call_user);
            if (userInfoPanel != null) {
                userInfoPanel.hide();
            }
        } else {
            if (userInfoPanel != null) {
                userInfoPanel.show();
            }
        }
    }

    protected CatchedUserTracker catchedUserTracker;

    public MobileCommand getTripActionListener() {
        return tripActionListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the price dialog only while a reference to it is held.
        if (calcPriceFragment != null) {
            calcPriceFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the call button is handled; clicks from other views are ignored.
        if (view.getId() == R.id.trip_received_call_btn) {
            callGuest();
        }
    }

    /**
     * createCallStrategy builds through these protected factories, so overriding one changes the
     * strategy for its case. VipCallStrategy is built directly, not through a factory.
     */
    protected InviteAndCallStrategy createInviteAndCallStrategy() {
        return new InviteAndCallStrategy(this);
    }

    protected DefaultStrategy createDefaultStrategy() {
        return new DefaultStrategy(this);
    }

    protected MessageHandler createGuestCallStrategy() {
        return new GuestCallStrategy(this);
    }

    protected WebManagerStrategy createWebManagerStrategy() {
        return new WebManagerStrategy(this);
    }

    protected MessageHandler createInviteCallStrategy() {
        return new InviteCallStrategy(this);
    }

    /**
     * The first match wins: the offer's invite option (invite, and call after it with the
     * invite-and-call setting), VIP option, web-manager source, guest-from-driver source, operator
     * trip, callEnabled, the invite-and-call setting, and otherwise invite-call.
     */
    public MessageHandler createCallStrategy() {
        if (trip.isOptionEnabled(DriverOption.ENABLE_INVITE)) {
            return AppSettings.getBoolean("ENABLE_INVITE_AND_CALL") ? createInviteAndCallStrategy() : createInviteCallStrategy();
        }
        if (trip.isOptionEnabled(DriverOption.ENABLE_SHOW_PHONE_VIP_USER)) {
            return new VipCallStrategy(this);
        }
        if (trip.unitSource == NewTripMessage.UnitSource.WEB_MANAGER) {
            return createWebManagerStrategy();
        }
        if (trip.unitSource == NewTripMessage.UnitSource.GUEST_FROM_DRIVER) {
            return createGuestCallStrategy();
        }
        // Operator trips and callEnabled both lead to the default strategy; only after both fail
        // do the invite settings decide.
        if (isOperatorTrip) {
            return createDefaultStrategy();
        }
        if (callEnabled) {
            return createDefaultStrategy();
        }
        if (AppSettings.getBoolean("ENABLE_INVITE_AND_CALL")) {
            return createInviteAndCallStrategy();
        }
        return createInviteCallStrategy();
    }

    public InviteButtonController getUserInfoPanel() {
        return userInfoPanel;
    }

    public AppSettings.VerifyCatchUserConfig verifyCatchUserConfig;
    /**
     * Offline sessions always get the finish-button presenter. Online, showCatchedDialog wins
     * unless processRemote is set, then the enabled flag decides. For example, online with
     * showCatchedDialog and enabled both true gives ShowCatchedPresenter for false and
     * ReceivedTripButtonHandler for true.
     */
    public void initPresenter(boolean processRemote) {
        LogHelper.logDebug("initCatchedUser ===" + verifyCatchUserConfig.showCatchedDialog);
        LogHelper.logDebug("isCalcFixType ===" + trip.getCalcType());

        if (mainActivity.getSession().status != OnlineStatus.ONLINE) {
            catchedUserPresenter = new FinishButtonPresenter(this);
        } else if (verifyCatchUserConfig.showCatchedDialog && !processRemote) {
            catchedUserPresenter = new ShowCatchedPresenter(this);
        } else if (verifyCatchUserConfig.enabled) {
            catchedUserPresenter = new ReceivedTripButtonHandler(this);
        } else {
            catchedUserPresenter = new FinishButtonPresenter(this);
        }
    }

    protected PassengerActionListener catchedUserPresenter;
    protected OperatorCommandHandler catchedUserWatcher;
    @Override
    public synchronized <T> void onValueChanged(int event, T data) {
        if (event == 50) {
            processOperatorCatched();
        } else if (event == 1012) {
            onOfflineMode();
        } else if (event == 1010) {
            initCatchedUserTracker();
        }
    }

    protected void initCatchedWatcher() {
        catchedUserWatcher = new OperatorCommandHandler(this);
    }

    @CallSuper
    @Override
    public void onLayoutChanged(int oldLayout, int newLayout) {
        super.onLayoutChanged(oldLayout, newLayout);
    }
}
