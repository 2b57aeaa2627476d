/*
 * Drives the status area of the trip wait screen: the server, GPS and black box buttons, the
 * rating display and the vehicle plate text, working through the TripWaitFragment it wraps.
 * applyViewState must run first, because it calls refresh to create the WaitScreenListener that
 * onData and acceptLocation use, resolves the three text colours and looks up the buttons. Until
 * then the buttons are null, so the status setters return without effect. Status changes arrive as
 * integer states through setTitleRes, setLayoutType and showMessage, which recolour the buttons
 * and can tell the activity the connection was lost.
 */
package unnamed;

import android.location.Location;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BaseFragment;
import com.peltafen.module.blackbox.BlackboxState;
import com.peltafen.sdriver.main.BlackboxStatusManager;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.MessageRequestManager;
import com.peltafen.sdriver.main.common.FarVehicleChecker;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.IconTextButton;
import com.peltafen.widget.ImageTextViewLayout;

import java.util.Locale;

public class WaitStatusPresenter implements ScreenView {
    protected final com.peltafen.sdriver.main.wait.TripWaitFragment waitScreen;
    protected WaitScreenListener tripHelper;

    /**
     * A layout may lack any of these buttons, so every method that uses one checks it for null
     * first.
     */
    @Nullable
    protected IconTextButton serverButton;
    @Nullable
    protected IconTextButton gpsButton;
    @Nullable
    protected IconTextButton blackboxButton;

    protected ImageTextViewLayout ratingLayout;
    protected RatingBar ratingBar;

    /**
     * Resolved in applyViewState from theme attributes, with colour resources as fallbacks; before
     * that they are 0.
     */
    public int activeTextColor;
    public int connectingTextColor;
    public int inactiveTextColor;


    public WaitStatusPresenter(com.peltafen.sdriver.main.wait.TripWaitFragment waitScreen) {
        this.waitScreen = waitScreen;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.trip_wait_hotline_vertical_view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.trip_wait_layout_old;
    }

    @Override
    public void applyViewState(View rootView) {
        refresh();
        // Stops the activity's alert helper and hides the GPS status menu item.
        handleEvent(waitScreen.activity.getOptionsMenuHelper());

        // khởi tạo các thuộc tính
        activeTextColor = ThemeUtils.resolveColor(waitScreen.activity, R.attr.waiting_status_active_text, R.color.waiting_status_active_text_light);
        connectingTextColor = ContextCompat.getColor(waitScreen.activity, R.color.orange_main);
        inactiveTextColor = ThemeUtils.resolveColor(waitScreen.activity, R.attr.waiting_status_inactive_text, R.color.waiting_status_inactive_text);

        // nút server
        serverButton = rootView.findViewById(R.id.state_server);
        if (serverButton != null) {
            serverButton.setOnClickListener(this::onServerClick);
        }
        // nút GPS
        gpsButton = rootView.findViewById(R.id.state_gps);
        if (gpsButton != null) {
            gpsButton.setOnClickListener(this::onGpsClick);
        }
        // nút BlackBox
        blackboxButton = rootView.findViewById(R.id.state_bb);
        if (blackboxButton != null) {
            blackboxButton.setOnClickListener(this::onBlackboxClick);
        }

        // đánh giá chuyến đi
        onViewClick(rootView);
        // biển số xe
        hideView(rootView);
        // refresh above has just set tripHelper, so this check passes on this path.
        if (this.tripHelper != null) {
            this.tripHelper.hideBottomNode(waitScreen.activity, waitScreen.tripInfoHandler, rootView);
        }
    }
    /**
     * Sự kiện bấm nút Server
     *
     * @param button nút server
     */
    private void onServerClick(View button) {
        // With a network, the TCP connection is asked to log in again; without one, roaming
        // settings open. Either way a toast then shows the last connected time.
        if (BlackboxStatusManager.isNetworkConnected()) {
            MessageRequestManager tcp = waitScreen.activity.getTcpConnection();
            tcp.markRelogin();
        } else {
            UiUtils.openRoamingSettingsAction(waitScreen.activity);
        }

        MainActivity activity = this.waitScreen.activity;
        String text = activity.getString(R.string.wait_alert_good_connection, CommonUtils2.formatTimeOfDay(
                activity.getDriverInfo().lastConnectedTime));
        ToastUtil.showToastNoBackground(activity, text);
    }

    private void onGpsClick(View button) {
        // Location off opens settings. Location on but lost shows a LocationFinder dialog.
        // Otherwise a toast shows the last fix time and the map view is rebound to the button.
        if (!UiUtils.isLocationEnabled(this.waitScreen.activity)) {
            UiUtils.openLocationSettings(this.waitScreen.activity);
        } else {
            if (AppContext.getInstance().isLocationLost()) {
                this.waitScreen.activity.showAppDialog(new LocationFinder(this.waitScreen.activity, new com.peltafen.sdriver.main.wait.TripWaitLocationListener(this.waitScreen)));
            } else {
                // hiện thông báo cho người dùng biết GPS đã hoạt động lại
                String text = this.waitScreen.activity.getString(R.string.wait_alert_good_gps,
                        CommonUtils2.formatTimeOfDay(AppContext.getInstance().getLastLocationTime()));
                ToastUtil.showToastNoBackground(this.waitScreen.activity, text);
                // cập nhật lại màn hình
                if (this.waitScreen.getMapView() != null) {
                    this.waitScreen.getMapView().bindView(button);
                }
            }
        }
    }

    private void onBlackboxClick(View button) {
        waitScreen.activity.rebootBlackBox();
    }

    @Override
    public void onViewClick(View rootView) {
        // Both views come from getRootView, not from the rootView argument, and either may be
        // null.
        ratingLayout = this.waitScreen.getRootView().findViewById(R.id.driver_rate_number);
        ratingBar = this.waitScreen.getRootView().findViewById(R.id.rating_bar);

        // With rate marks enabled, the stats rateMark is shown with two decimals through
        // resetRatingTag; otherwise updateRating shows the session rating.
        if (waitScreen.rateMarkEnabled) {
            resetRatingTag(waitScreen.activity.getSession().getStats().rateMark);
        } else {
            updateRating(rootView);
        }
    }

    @Override
    public void onStop() {
        // do nothing
    }

    @Override
    public void hideView(View rootView) {
        // Layouts without a plate view are skipped; otherwise the text combines the session's
        // plate and vehicle id.
        View view = rootView.findViewById(R.id.vehicle_plate);
        if (view == null) {
            return;
        }

        ExtendedTextView plateView = (ExtendedTextView) view;
        plateView.setText(waitScreen.activity.getString(R.string.wait_view_vehicle_plate_and_code,
                waitScreen.activity.getSession().vehiclePlate, waitScreen.activity.getSession().vehicleId));
    }

    @Override
    public void handleEvent(@Nullable MainActivity.OptionsMenuHelper menuHelper) {
        // The alert helper is stopped even when there is no menu helper.
        this.waitScreen.activity.stopAlertHelper();
        if (menuHelper == null) {
            return;
        }

        menuHelper.setItemVisible(R.id.menu_gps_status, false);
    }

    @Override
    public void setExtendedText(ExtendedTextView view, String text) {
        view.setText(this.waitScreen.activity.getString(R.string.car_type, text));
    }

    @Override
    public void setTitleRes(int state) {
        if (serverButton == null) {
            return;
        }
        // nếu ẩn nút thì hiện lên
        if (serverButton.getVisibility() != View.VISIBLE) {
            serverButton.setVisibility(View.VISIBLE);
            ViewParent parent = serverButton.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).setVisibility(View.VISIBLE);
            }
        }

        // state is compared with NetworkInfo.State ordinals. Values other than CONNECTED and
        // DISCONNECTED only reveal the button, and a disconnect reports connection loss only while
        // the activity's selected index is 1.
        if (state == NetworkInfo.State.CONNECTED.ordinal()) {
            serverButton.setText(R.string.driver_connected);
            serverButton.setTextColor(activeTextColor);
            serverButton.setIcon(R.drawable.ic_connect, activeTextColor);
        } else if (state == NetworkInfo.State.DISCONNECTED.ordinal()) {
            serverButton.setText(R.string.driver_disconnected);
            serverButton.setTextColor(inactiveTextColor);
            serverButton.setIcon(R.drawable.ic_connect_disable, inactiveTextColor);

            if (this.waitScreen.activity.getSelectedIndex() == 1) {
                this.waitScreen.activity.onConnectionLost();
            }
        }
    }

    @Override
    public void setHintText(TextView view, String text) {
        view.setText(this.waitScreen.getString(R.string.wait_hotline_payment, text));
    }

    @Override
    public void setTextValue(TextView view, String text) {
        view.setText(this.waitScreen.getString(R.string.wait_hotline_IT, text));
    }

    @Override
    public void showToast(int state) {
        // R.id.state_bb_layout
        View hotlineView = this.waitScreen.getRootView().findViewById(R.id.state_bb_layout);
        if (hotlineView != null && hotlineView.getVisibility() != state) {
            hotlineView.setVisibility(state);
        }

        // nút BlackBox
        if (blackboxButton == null) {
            return;
        }
        if (blackboxButton.getVisibility() != state) {
            blackboxButton.setVisibility(state);
        }
    }

    @Override
    public synchronized void setLayoutType(int state) {
        if (gpsButton == null) {
            return;
        }

        // nếu ẩn nút thì hiện lên
        if (gpsButton.getVisibility() != View.VISIBLE) {
            gpsButton.setVisibility(View.VISIBLE);
            ViewParent parent = gpsButton.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).setVisibility(View.VISIBLE);
            }
        }

        // State 4 shows GPS connected and 2 shows disconnected; any other value only reveals the
        // button. A disconnect reports connection loss only at selected index 1 and only when the
        // black box is not connected.
        if (state == 4) {
            gpsButton.setText(R.string.driver_gps_connected);
            gpsButton.setTextColor(activeTextColor);
            gpsButton.setIcon(R.drawable.ic_location_on_white_36dp, activeTextColor);
        } else if (state == 2) {
            gpsButton.setText(R.string.driver_gps_disconnected);
            gpsButton.setTextColor(inactiveTextColor);
            gpsButton.setIcon(R.drawable.ic_marker_loss_gps, inactiveTextColor);

            if (this.waitScreen.activity.getSelectedIndex() == 1
                    && !this.waitScreen.activity.isBlackBoxConnected()) {
                this.waitScreen.activity.onConnectionLost();
            }
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        if (this.waitScreen.stateWorkingButton == null) {
            return;
        }

        // true shows the ready text in the active colour; false shows the busy text in the
        // inactive colour.
        if (isLoading) {
            this.waitScreen.stateWorkingButton.setText(R.string.driver_ready);
            this.waitScreen.stateWorkingButton.setTextColor(activeTextColor);
            this.waitScreen.stateWorkingButton.setIconTint(activeTextColor);
            LogHelper.logDebug("Cập nhật trạng thái giao diện: Sẵn Sàng");
        } else {
            this.waitScreen.stateWorkingButton.setText(R.string.driver_busy);
            this.waitScreen.stateWorkingButton.setTextColor(inactiveTextColor);
            this.waitScreen.stateWorkingButton.setIconTint(inactiveTextColor);
            LogHelper.logDebug("Cập nhật trạng thái giao diện: Đã nghỉ");
        }
    }


    @Override
    public synchronized void showMessage(int state) {
        // cập nhật giao diện
        this.showToast(View.VISIBLE);

        // nút BlackBox
        if (blackboxButton != null) {
            BlackboxState blackboxState = BlackboxState.BLACKBOX_CONNECTED;
            // State 2 shows connected, 3 shows connecting in orange, and every other value shows
            // disconnected.
            if (state == 2) {
                blackboxButton.setText(R.string.blackbox_connected);
                blackboxButton.setTextColor(activeTextColor);
                blackboxButton.setIconTint(activeTextColor);
            } else {
                BlackboxState connectingState = BlackboxState.BLACKBOX_CONNECTING;
                if (state == 3) {
                    blackboxButton.setText(R.string.blackbox_connecting);
                    blackboxButton.setTextColor(connectingTextColor);
                    blackboxButton.setIconTint(connectingTextColor);
                } else {
                    blackboxButton.setText(R.string.blackbox_disconnected);
                    blackboxButton.setTextColor(inactiveTextColor);
                    blackboxButton.setIconTint(inactiveTextColor);
                }
            }
        }

        // xử lý trạng thái
        this.dispatchByState(state);
    }

    protected void dispatchByState(int state) {
        // With the trip state handler inactive, a last far-vehicle state of 2 updates the clock
        // and any other value checks the black box connection. When it is active, the black box
        // state is checked instead.
        if (!this.waitScreen.tripStateHandler.isActive()) {
            int farVehicleSign = FarVehicleChecker.getLastFarState();
            BlackboxStatusManager.WaitAlertType farVehicleType = BlackboxStatusManager.WaitAlertType.FAR_VEHICLE_BY_BB;
            if (farVehicleSign == 2) {
                this.waitScreen.updateClock(farVehicleSign);
            } else {
                this.waitScreen.checkBlackBoxConnection(state);
            }
        } else {
            this.waitScreen.checkBlackBoxState(state);
        }
    }

    @Override
    public void showRatingPoint(float point) {
        if (this.ratingLayout == null) {
            return;
        }
        // R.string.rm_trip_wait_point
        Object tag = this.ratingLayout.getTag();
        // A null tag means resetRatingTag has not run, so nothing is shown, and an equal tag skips
        // a redraw. Example: tag 4.5 with point 4.5 returns here, while point 4.75 writes "4.75".
        if (tag == null || ((Float) tag) == point) {
            return;
        }

        String text = this.waitScreen.activity.getString(R.string.rm_trip_wait_point,
                String.format(Locale.US, "%.2f", point));
        this.ratingLayout.setText(text);
        this.ratingLayout.getIcon().setVisibility(View.GONE);
        this.ratingLayout.makeBold();
        this.ratingLayout.setTag(point);

        if (this.ratingBar == null) {
            return;
        }
        ratingBar.setClickable(false);
        // Fills every star whatever the point is.
        ratingBar.setRating(ratingBar.getNumStars());
    }

    public void updateRating(View rootView) {
        if (this.ratingLayout != null) {
            // Locale.US keeps a dot as the separator; for example, a rating of 4.86 shows as
            // "4.9".
            ratingLayout.setText(String.format(Locale.US, "%.1f", this.waitScreen.activity.getSession().rating));
        }
        if (ratingBar == null) {
            return;
        }
        ratingBar.setClickable(false);
        ratingBar.setRating(this.waitScreen.activity.getSession().rating);
    }

    protected void resetRatingTag(float point) {
        if (this.ratingLayout == null) {
            return;
        }
        // Any point other than Float.MIN_VALUE itself fails the equality test in showRatingPoint,
        // so that call redraws.
        this.ratingLayout.setTag(Float.MIN_VALUE);
        this.showRatingPoint(point);
    }

    @Override
    public void refresh() {
        // Each call replaces the listener with a new one.
        this.tripHelper = new WaitScreenListener(waitScreen);
    }

    @Override
    public void onData(Object object) {
        // Needs refresh to have run first, because tripHelper is set only there.
        this.tripHelper.onNetworkStateChanged(object);
    }

    @Override
    public void navigateTo(BaseFragment name) {

    }

    @Override
    public void showItem(UpdateStateAck stateAck) {
        // Rate points from the ack are shown only when rate marks are enabled.
        if (!this.waitScreen.rateMarkEnabled) {
            return;
        }
        this.showRatingPoint(stateAck.ratePoint);
    }

    @Override
    public boolean acceptLocation(int locationSource, Location location) {
        this.tripHelper.accept(locationSource, location);
        // Always returns true after passing the location on.
        return true;
    }
}
