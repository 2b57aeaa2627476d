package com.peltafen.sdriver.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.peltafen.application.TestApplication;
import com.peltafen.sdriver.login.LoginActivity;
import com.peltafen.sdriver.login.DriverPath;
import com.peltafen.sdriver.main.common.heatmap.HeatMapActivity;
import com.peltafen.sdriver.main.common.heatmap.HeatMapVehicleActivity;
import com.peltafen.sdriver.main.wait.TripWaitFlag;
import com.peltafen.sdriver.main.wait.TripWaitFragment;
import com.peltafen.sdriver.main.wait.node.NodeOnMapFragment;
import com.peltafen.zdebug.DebugFragment;
import com.peltafen.widget.notify.NotifyCommandLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.api.CompanyApiStandIn;
import stubs.dispatch.DispatchStandIn;
import stubs.ftp.LogFtpStandIn;
import unnamed.AppPreferences;
import unnamed.AppSettings;
import unnamed.CompanyTable;
import unnamed.DeveloperAccessDialog;
import unnamed.Landmark;
import unnamed.LogHelper;
import unnamed.MessageType;
import unnamed.R;
import unnamed.ScreenMode;
import unnamed.SettingFragment;
import unnamed.StatusTable;
import unnamed.SosNoticePresenter;
import unnamed.TcpClient;
import unnamed.UiUtils;

/**
 * The main screen's jobs, each from MainActivity opened after a login against the dispatch
 * stand-in: the drawer, settings, ready/busy, the lineup nodes, notices, SOS, the heat map, the
 * log upload and the GPS fixes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class MainJobsTest {
    private static final LatLng HOAN_KIEM = new LatLng(21.0285, 105.8542);
    private DispatchStandIn standIn;
    private CompanyApiStandIn api;
    private ActivityController<MainActivity> screen;
    private MainActivity main;

    @Before
    public void startStandIn() throws Exception {
        api = new CompanyApiStandIn(0, "stubs/api/seed.json");
        standIn = new DispatchStandIn(0);
        standIn.start();
        // The presenter keeps the first activity it was given.
        SosNoticePresenter.instance = null;
    }

    @After
    public void stopStandIn() throws Exception {
        TcpClient.getInstance().close(false);
        CompanyTable.deleteAll(RuntimeEnvironment.getApplication());
        StatusTable.recreateTable(RuntimeEnvironment.getApplication());
        AppSettings.clearAll();
        standIn.stop();
        api.stop();
    }

    /**
     * driver01 of the seed logs in on the login screen of a device registered with the seed's
     * company (the login's sync stores the seed's landmarks and settings), and the main screen
     * opens on the login's link.
     */
    private MainActivity openMain() throws Exception {
        String url = "http://127.0.0.1:" + api.getPort();
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = DriverPath.activate(app, url, standIn.getPort());
        Intent toMain = DriverPath.login(login, MainActivity.class);
        AppSettings.reload(app);
        screen = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        main = screen.get();
        assertTrue(waitFor(() -> standIn.received.contains(MessageType.UPDATE_STATE)));
        return main;
    }

    /**
     * Polls in real time (the link's worker sends the status every 3 s), moving the main looper's
     * clock on so the app's delayed work runs.
     */
    private boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        return condition.getAsBoolean();
    }

    private boolean waitForNext(MessageType type) throws InterruptedException {
        int sent = standIn.received.size();
        return waitFor(() -> standIn.received.subList(sent, standIn.received.size()).contains(type));
    }

    private DispatchStandIn.Session driver() {
        return standIn.getDrivers().get(0);
    }

    private Class<?> nextStarted() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : shadowOf(intent).getIntentClass();
    }

    private boolean shows(Class<?> fragment) {
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }

    private void location(double latitude, double longitude) {
        DriverPath.gpsFix(main, latitude, longitude);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every drawer item opens its screen; settings open in the main screen and Back from them and
     * "Trips" return to the waiting screen, whose menu is rebuilt.
     */
    @Test
    public void drawerOpensEachScreenAndSettings() throws Exception {
        openMain();
        int[] ids = {4, 5, 7, 8, 9, 10, 11, 12, 13, 15};
        List<Class<?>> opened = new ArrayList<>();
        for (int id : ids) {
            DriverPath.drawerRow(main, id);
            opened.add(nextStarted());
        }
        assertEquals(HeatMapVehicleActivity.class, opened.get(2));
        assertFalse(opened.contains(null));
        // The developer menu stays behind its access dialog (the seed's synced password) and opens here.
        DriverPath.drawerRow(main, 14);
        assertTrue(main.getTopDialog() instanceof DeveloperAccessDialog);
        ((EditText) main.getTopDialog().getDialog().findViewById(R.id.dialog_input_edt)).setText("dev-2468");
        main.getTopDialog().getDialog().findViewById(R.id.dialog_input_btn_positive).performClick();
        assertTrue(shows(DebugFragment.class));
        DriverPath.drawerRow(main, 6);
        assertTrue(shows(SettingFragment.class));
        main.onBackPressed();
        assertTrue(shows(TripWaitFragment.class));
        DriverPath.drawerRow(main, 6);
        DriverPath.drawerRow(main, 1);
        assertTrue(shows(TripWaitFragment.class));
        assertFalse(main.getMenu().findItem(R.id.menu_gps_status).isVisible());
    }

    /**
     * The keep-screen-on setting changed on the settings screen is stored and keeps the screen on.
     */
    @Test
    public void settingIsStoredAndTakesEffect() throws Exception {
        openMain();
        AppPreferences.setKeepScreenUser(ScreenMode.SCREEN_OFF);
        DriverPath.drawerRow(main, 6);
        assertTrue(shows(SettingFragment.class));
        main.findViewById(R.id.setting_screen_on_btn).performClick();
        assertEquals(ScreenMode.SCREEN_ON, AppPreferences.getKeepScreenUser());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    /**
     * The stored keep-screen-on choice is applied when the main screen opens the waiting screen,
     * and again when it comes back to it after the choice was stored off.
     */
    @Test
    public void storedScreenModeIsAppliedWhenTheWaitingScreenShows() throws Exception {
        AppPreferences.setKeepScreenUser(ScreenMode.SCREEN_ON);
        openMain();
        assertTrue(shows(TripWaitFragment.class));
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        AppPreferences.setKeepScreenUser(ScreenMode.SCREEN_OFF);
        DriverPath.drawerRow(main, 6);
        DriverPath.drawerRow(main, 1);
        assertTrue(shows(TripWaitFragment.class));
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The waiting screen names the vehicle logged in with by its plate and fleet number. Near a
     * node it has not joined the driver's ready is refused; joined through the node dialog,
     * the driver is ready, each press of the ready/busy button reaches the stand-in as the
     * ready/busy command, and the state shown turns over with its ack.
     */
    @Test
    public void readyAndBusyFollowTheAck() throws Exception {
        openMain();
        assertEquals("30A-12345 - Số tài 101", ((TextView) main.findViewById(R.id.vehicle_plate)).getText().toString());
        location(HOAN_KIEM.latitude, HOAN_KIEM.longitude);
        TripWaitFragment wait = (TripWaitFragment) main.getCurrentFragment();
        String busy = main.getString(R.string.driver_busy);
        String ready = main.getString(R.string.driver_ready);
        ListView near = main.findViewById(R.id.TripWaitFragment_near_region_listview);
        assertTrue(waitFor(() -> near.getCount() == 1 && !wait.alertGate.isEnabled(TripWaitFlag.REQUIRE_JOIN_NODE)));
        assertEquals(busy, wait.stateWorkingButton.getTextView().getText().toString());
        wait.stateWorkingButton.performClick();
        assertTrue(ShadowToast.showedCustomToast(main.getString(R.string.trip_wait_disallow_ready_when_out_region_node), R.id.message));
        assertFalse(standIn.received.contains(MessageType.DRIVER_CMD));
        near.performItemClick(near.getAdapter().getView(0, null, near), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.node_dialog_join_node_btn).performClick();
        assertTrue(waitFor(() -> ready.equals(wait.stateWorkingButton.getTextView().getText().toString())));
        wait.stateWorkingButton.performClick();
        assertTrue(waitFor(() -> busy.equals(wait.stateWorkingButton.getTextView().getText().toString())));
        assertEquals(1, standIn.received.stream().filter(MessageType.DRIVER_CMD::equals).count());
        assertFalse(main.getSession().active);
        assertEquals(false, driver().state.get("ready"));
        wait.stateWorkingButton.performClick();
        assertTrue(waitFor(() -> ready.equals(wait.stateWorkingButton.getTextView().getText().toString())));
        assertEquals(2, standIn.received.stream().filter(MessageType.DRIVER_CMD::equals).count());
        assertEquals(true, driver().state.get("ready"));
    }

    /**
     * The operator locks the driver (the state ack's mode): the driver is held busy and its ready
     * refused on the device; unlocked, its ready command is taken again.
     */
    @Test
    public void lockedDriverReadyRefusedUntilUnlocked() throws Exception {
        openMain();
        // No node is near here, so the lineup leaves the driver free to work.
        location(21.03, 105.85);
        TripWaitFragment wait = (TripWaitFragment) main.getCurrentFragment();
        String busy = main.getString(R.string.driver_busy);
        String ready = main.getString(R.string.driver_ready);
        assertTrue(waitFor(() -> ready.equals(wait.stateWorkingButton.getTextView().getText().toString())));
        standIn.mainScreen.lock("driver01", true);
        assertTrue(waitFor(() -> busy.equals(wait.stateWorkingButton.getTextView().getText().toString())));
        wait.stateWorkingButton.performClick();
        assertTrue(ShadowToast.showedCustomToast(main.getString(R.string.lock_logout_alert), R.id.message));
        assertFalse(standIn.received.contains(MessageType.DRIVER_CMD));
        standIn.mainScreen.lock("driver01", false);
        assertTrue(waitFor(() -> wait.alertGate.isEnabled(TripWaitFlag.LOCK_TRIP)));
        wait.stateWorkingButton.performClick();
        assertTrue(waitFor(() -> ready.equals(wait.stateWorkingButton.getTextView().getText().toString())));
        assertEquals(true, driver().state.get("ready"));
    }

    /**
     * A node near the driver is joined from the near list and left from the lineup list; the
     * stand-in's queue follows. Shown on the map, the node stays there on a screen turn.
     */
    @Test
    public void nodeIsJoinedAndLeft() throws Exception {
        // The seed company's lineup settings: a driver leaves a node after 10 minutes outside it or at rest.
        openMain();
        location(HOAN_KIEM.latitude, HOAN_KIEM.longitude);
        ListView near = main.findViewById(R.id.TripWaitFragment_near_region_listview);
        assertTrue(waitFor(() -> near.getCount() == 1));
        near.performItemClick(near.getAdapter().getView(0, null, near), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.node_dialog_join_node_btn).performClick();
        List<String> queue = standIn.mainScreen.queues.get("HK01");
        assertTrue(waitFor(() -> queue.size() == 1));
        ListView lineup = main.findViewById(R.id.TripWaitFragment_region_status_listview);
        assertEquals(1, lineup.getCount());
        // The answer that settles the node has been applied once the next lineup goes out.
        assertTrue(waitForNext(MessageType.UPDATE_LINEUP_STATE));
        lineup.performItemClick(lineup.getAdapter().getView(0, null, lineup), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.node_dialog_out_node_btn).performClick();
        assertTrue(waitFor(() -> queue.isEmpty() && lineup.getCount() == 0));

        // A screen turn keeps the node shown on the map.
        assertTrue(waitFor(() -> near.getCount() == 1));
        String name = ((Landmark) near.getAdapter().getItem(0)).name;
        near.performItemClick(near.getAdapter().getView(0, null, near), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.node_dialog_on_map_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity turned = screen.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        NodeOnMapFragment onMap = DriverPath.dialog(turned, NodeOnMapFragment.class);
        assertEquals(name, ((TextView) onMap.getView().findViewById(R.id.node_on_map_name)).getText().toString());
    }

    /**
     * Two notices pushed by the server are counted on the badge and listed when it is tapped.
     */
    @Test
    public void twoNoticesListedFromTheBadge() throws Exception {
        openMain();
        standIn.mainScreen.pushNotice("Road works", "Trang Tien is closed");
        assertTrue(waitFor(() -> main.getNotificationQueue().getCount() == 1));
        standIn.mainScreen.pushNotice("Rain", "Expect delays");
        assertTrue(waitFor(() -> main.getNotificationQueue().getCount() == 2));
        View badge = main.getMenu().findItem(R.id.menu_notify).getActionView();
        assertTrue(main.getMenu().findItem(R.id.menu_notify).isVisible());
        badge.performClick();
        NotifyCommandLayout list = main.findViewById(R.id.notify_command_layout);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getItemCount());
        assertEquals("Trang Tien is closed", list.getAdapter().getItem(0).content);
    }

    /**
     * The SOS button sends the alert, the stand-in records it, and its ack is shown; the button
     * then waits before it can be pressed again.
     */
    @Test
    public void sosReachesTheStandIn() throws Exception {
        openMain();
        main.findViewById(R.id.notice_sos).performClick();
        assertTrue(waitFor(() -> !standIn.mainScreen.alerts.isEmpty()));
        assertTrue(waitFor(() -> ShadowToast.showedCustomToast(main.getString(R.string.notice_sos_receiv_from_dh), R.id.message)));
        assertFalse(main.findViewById(R.id.notice_sos).isClickable());
    }

    /**
     * The heat map opens from the options menu. Its screen loads the seed's points only once its
     * map is ready, which needs Google Play services (absent here, so onMapReady never runs).
     */
    @Test
    public void heatMapOpensFromTheMenu() throws Exception {
        openMain();
        main.onOptionsItemSelected(main.getMenu().findItem(R.id.menu_heat_map));
        assertEquals(HeatMapActivity.class, nextStarted());
    }

    /**
     * A time window tapped on the heat map before its map is ready (here it never is) keeps the
     * screen open with the tapped window marked, rather than loading into a map that is not there.
     */
    @Test
    public void heatMapWindowTappedBeforeTheMapIsReady() throws Exception {
        openMain();
        main.onOptionsItemSelected(main.getMenu().findItem(R.id.menu_heat_map));
        Intent toHeatMap = shadowOf(main).getNextStartedActivity();
        HeatMapActivity heatMap = Robolectric.buildActivity(HeatMapActivity.class, toHeatMap).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DriverPath.tap(heatMap, R.id.heat_map_four_hour_btn);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(heatMap.isFinishing());
        assertEquals(Color.WHITE, ((TextView) heatMap.findViewById(R.id.heat_map_four_hour_btn)).getCurrentTextColor());
    }

    /**
     * "Send error report" in the settings uploads the log file that the app wrote today, from its
     * device's folder, to the log server the settings name.
     */
    @Test
    public void errorReportUploadsTheLogs() throws Exception {
        File home = Files.createTempDirectory("logs").toFile();
        LogFtpStandIn ftp = new LogFtpStandIn(0, home, AppPreferences.getLogServerConfig().username,
                AppPreferences.getLogServerConfig().password);
        System.setProperty("server.ftp", "127.0.0.1");
        System.setProperty("server.ftp.port", String.valueOf(ftp.getPort()));
        try {
            // A new process has no log file open yet (the statics outlive the other tests).
            LogHelper.logFile = null;
            openMain();
            DriverPath.drawerRow(main, 6);
            File log = LogHelper.logFile;
            File day = log.getParentFile();
            assertEquals(new File(UiUtils.getExternalFilesFolder(main), UiUtils.getDeviceId(main)), day.getParentFile());
            String written = new String(Files.readAllBytes(log.toPath()));
            main.findViewById(R.id.setting_sent_report_error).performClick();
            File uploaded = new File(home, UiUtils.getDeviceId(main) + "/" + day.getName() + "/" + main.getSession().plate + "_"
                    + main.getSession().vehicleId + "_" + log.getName());
            // The upload is complete once the server's copy holds what the app had written.
            assertTrue(waitFor(() -> {
                try {
                    return uploaded.exists() && new String(Files.readAllBytes(uploaded.toPath())).startsWith(written);
                } catch (java.io.IOException e) {
                    return false;
                }
            }));
        } finally {
            System.clearProperty("server.ftp");
            System.clearProperty("server.ftp.port");
            ftp.stop();
        }
    }

    /**
     * A GPS fix reaches the dispatch stand-in with the next status update; a jump the speed filter
     * refuses does not.
     */
    @Test
    public void gpsFixReachesTheStandInAndAJumpDoesNot() throws Exception {
        openMain();
        location(21.03, 105.85);
        assertTrue(waitFor(() -> new LatLng(21.03, 105.85).equals(driver().state.get("location"))));
        location(10.77, 106.70);
        assertTrue(waitForNext(MessageType.UPDATE_STATE));
        assertEquals(new LatLng(21.03, 105.85), driver().state.get("location"));
    }
}
