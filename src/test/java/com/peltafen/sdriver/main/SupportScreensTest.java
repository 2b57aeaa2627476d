package com.peltafen.sdriver.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.peltafen.application.TestApplication;
import com.peltafen.model.parcelable.Address;
import com.peltafen.module.advert.video.VideoPlayerActivity;
import com.peltafen.sdriver.general.NavigationUserActivity;
import com.peltafen.sdriver.getstart.LoadAppActivity;
import com.peltafen.sdriver.getstart.ScreenLoadActivity;
import com.peltafen.sdriver.login.DriverPath;
import com.peltafen.sdriver.login.LoginActivity;
import com.peltafen.sdriver.main.manualtrip.ManualTripFragment;
import com.peltafen.sdriver.search.SearchAddressActivity;
import com.peltafen.sdriver.search.SearchDirection;
import com.peltafen.sdriver.support.FeedbackFragment;
import com.peltafen.sdriver.support.NewsDetailFragment;
import com.peltafen.sdriver.support.SupportActivity;
import com.peltafen.sdriver.support.SupportFragment;
import com.peltafen.sdriver.survey.SurveyActivity;
import com.peltafen.sdriver.survey.SurveyDetailFragment;
import com.peltafen.sdriver.survey.SurveyListFragment;
import com.peltafen.sdriver.user.ChangePasswordFragment;
import com.peltafen.sdriver.user.UserActivity;
import com.peltafen.sdriver.wallet.QrPaymentFragment;
import com.peltafen.sdriver.wallet.RechargeDialogFragment;
import com.peltafen.sdriver.wallet.WalletActivity;
import com.peltafen.sdriver.wallet.WalletMoneyFragment;
import com.peltafen.widget.ExtendedEditText;
import com.peltafen.widget.ImageEditTextLayout;
import com.peltafen.widget.loadmore.ExpandedTabView;
import com.peltafen.widget.loadmore.ExtendedTabView;
import com.peltafen.widget.review.QuestionList;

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
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubs.api.CompanyApiStandIn;
import stubs.api.SupportEndpoints;
import stubs.dispatch.DispatchStandIn;

import unnamed.AppSettings;
import unnamed.CommonUtils2;
import unnamed.CompanyTable;
import unnamed.QuestionItem;
import unnamed.QuestionOption;
import unnamed.PassengerFragment;
import unnamed.R;
import unnamed.ReceivedTripFragment;
import unnamed.StatusTable;
import unnamed.SurveyItem;
import unnamed.TcpClient;
import unnamed.TripDao;

/**
 * The support, survey, wallet, profile, address search and video advert screens, each opened as
 * the driver opens it from the main screen, against the API and dispatch stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class SupportScreensTest {
    private DispatchStandIn dispatch;
    private CompanyApiStandIn api;
    private SupportEndpoints support;
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        dispatch = new DispatchStandIn(0);
        dispatch.start();
        api = new CompanyApiStandIn(0, "stubs/api/seed.json");
        for (CompanyApiStandIn.Endpoints area : api.areas) {
            if (area instanceof SupportEndpoints) {
                support = (SupportEndpoints) area;
            }
        }
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        TcpClient.getInstance().close(false);
        CompanyTable.deleteAll(app);
        StatusTable.recreateTable(app);
        TripDao.deleteAllTrips(app);
        AppSettings.clearAll();
        api.stop();
        dispatch.stop();
    }

    /**
     * driver01 of the seed logs in on a device activated with the seed's company (the login's sync
     * stores the seed's landmarks and settings), and the main screen opens on the login's link.
     */
    private void openMain() throws Exception {
        LoginActivity login = DriverPath.activate(app, "http://127.0.0.1:" + api.getPort(), dispatch.getPort());
        Intent toMain = DriverPath.login(login, MainActivity.class);
        AppSettings.reload(app);
        main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
    }

    /**
     * Taps the drawer row with this id and opens the screen it starts.
     */
    @SuppressWarnings("unchecked")
    private <A extends Activity> A tapDrawerRow(int id) {
        DriverPath.drawerRow(main, id);
        return (A) startNext(main);
    }

    private Activity startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        return waitFor(done, 10000);
    }

    private static boolean waitFor(BooleanSupplier done, int ms) throws InterruptedException {
        for (int i = 0; i < ms / 25 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    /**
     * A tap past the buttons' 500 ms repeat guard.
     */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
    }

    private static Fragment top(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    private static String toastText() {
        return firstText(ShadowToast.getLatestToast().getView());
    }

    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = firstText(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /**
     * Support: the help list and a detail; feedback with an empty title refused, then sent with a
     * photo from the gallery, which the stand-in keeps.
     */
    @Test
    public void supportListAndFeedbackWithPhoto() throws Exception {
        openMain();
        DriverPath.drawerRow(main, NavigationUserActivity.ITEM_EIGHT);
        ActivityController<SupportActivity> controller = Robolectric.buildActivity(SupportActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        SupportActivity screen = controller.get();
        ListView list = screen.findViewById(R.id.support_list);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2));
        // The drawer has its own survey row, so Support offers none.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_survey).getVisibility());
        // The help list is laid out on screen under its header.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getHeight() > 0 && list.getChildCount() >= 2);
        assertTrue(screen.findViewById(R.id.header_list).getGlobalVisibleRect(new Rect()));
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(screen) instanceof NewsDetailFragment);
        // The help's time (seconds on the server's clock) shows its day.
        assertTrue(((TextView) top(screen).getView().findViewById(R.id.news_detail_time)).getText().toString().endsWith(" 14-12-2025"));
        top(screen).getParentFragmentManager().beginTransaction().remove(top(screen)).commitNow();

        screen.findViewById(R.id.layout_feedback).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.getCurrentFragment() instanceof FeedbackFragment);
        ((ExtendedEditText) screen.findViewById(R.id.feedback_sent_content)).setText("The map froze");
        screen.findViewById(R.id.feedback_sent_btn).performClick();
        assertEquals(screen.getString(R.string.feedback_validate_title), toastText());

        ((ExtendedEditText) screen.findViewById(R.id.feedback_sent_title)).setText("Map");
        File photo = File.createTempFile("photo", ".png");
        photo.deleteOnExit();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        screen.findViewById(R.id.feedback_sent_btn).performClick();
        assertTrue(waitFor(() -> screen.getCurrentFragment() instanceof SupportFragment));
        assertEquals(screen.getString(R.string.feedback_send_success), toastText());
        assertEquals(1, support.feedbacks.size());
        assertEquals("Map", support.feedbacks.get(0).title);
        assertTrue(support.feedbacks.get(0).images.get(0).data.length > 0);

        // A screen turn keeps a help's detail.
        shadowOf((ListView) screen.findViewById(R.id.support_list)).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        SupportActivity turned = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) DriverPath.dialog(turned, NewsDetailFragment.class).getView()
                .findViewById(R.id.news_detail_time)).getText().toString().endsWith(" 14-12-2025"));
    }

    /**
     * Surveys: the list, the open survey's questions, an answer sent and kept; the survey is then
     * shown as completed.
     */
    @Test
    public void surveyAnsweredAndSubmitted() throws Exception {
        openMain();
        SurveyActivity survey = tapDrawerRow(NavigationUserActivity.ITEM_NINE);
        assertTrue(waitFor(() -> survey.getExtra("SurveyListFragment") != null));
        ExtendedTabView tabs = survey.findViewById(R.id.SurveyFragment_loadmore);
        // Newest first: the open survey 301, then the closed 302.
        assertEquals(301, ((SurveyItem) tabs.listView.getAdapter().getItem(0)).surveyId);
        assertTrue(((SurveyItem) tabs.listView.getAdapter().getItem(1)).completed);
        assertFalse(((SurveyItem) tabs.listView.getAdapter().getItem(0)).completed);
        shadowOf(tabs.listView).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(survey.getCurrentFragment() instanceof SurveyDetailFragment);
        QuestionList questions = survey.findViewById(R.id.survey_detail_list_review);
        assertTrue(waitFor(() -> questions.getListView().getAdapter() != null));
        // After a frame, the first question's three choices and the send button are on screen.
        View window = survey.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = questions.getListView().getChildAt(0).findViewById(R.id.single_gridview);
        assertEquals(3, choices.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertTrue(choices.getChildAt(i).getGlobalVisibleRect(new Rect()));
        }
        assertTrue(survey.findViewById(R.id.SurveyDetailFragment_sent).getGlobalVisibleRect(new Rect()));

        // A required question left unanswered is not sent.
        tap(survey.findViewById(R.id.SurveyDetailFragment_sent));
        assertEquals(survey.getString(R.string.survey_alert_send), toastText());
        ((QuestionItem) questions.getListView().getAdapter().getItem(0)).options.get(0).selected = true;
        ((EditText) questions.getListView().getChildAt(1).findViewById(R.id.review_comment_content)).setText("More stations");
        tap(survey.findViewById(R.id.SurveyDetailFragment_sent));
        assertTrue(waitFor(() -> support.submissions.size() == 1));
        assertEquals(11, support.submissions.get(0).answers.get(0).answers.get(0).optionId);
        assertTrue(support.submissions.get(0).answers.get(0).answers.get(0).selected);
        // Back on the reloaded list, the survey is completed.
        assertTrue(waitFor(() -> survey.getCurrentFragment() instanceof SurveyListFragment
                && survey.getExtra("SurveyListFragment") != null));
        ExtendedTabView reloaded = survey.findViewById(R.id.SurveyFragment_loadmore);
        assertTrue(((SurveyItem) reloaded.listView.getAdapter().getItem(0)).completed);
        // Reopened, it shows the answers sent.
        shadowOf(reloaded.listView).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        QuestionList answered = survey.findViewById(R.id.survey_detail_list_review);
        assertTrue(waitFor(() -> answered.getListView().getAdapter() != null));
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        List<QuestionOption> options = ((QuestionItem) answered.getListView().getAdapter().getItem(0)).options;
        assertTrue(options.get(0).selected);
        assertFalse(options.get(1).selected);
        assertEquals("More stations", ((EditText) answered.getListView().getChildAt(1).findViewById(R.id.review_comment_content)).getText().toString());
    }

    /**
     * Change password: a wrong old password and mismatched new ones refused; the right one stored
     * by the stand-in and in the session. Then on the login screen the old password is refused
     * and the new one logs in.
     */
    @Test
    public void passwordChangedFromProfile() throws Exception {
        openMain();
        main.findViewById(R.id.header_drawer_layout).performClick();
        UserActivity user = (UserActivity) startNext(main);
        // The login's first name of the seed's "Nguyen Van A".
        assertEquals("A", ((TextView) user.findViewById(R.id.user_name_view)).getText().toString());
        user.findViewById(R.id.ProfileFragment_user_change_pw_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(user.getTopFragment() instanceof ChangePasswordFragment);
        View dialog = user.getTopFragment().getView();
        ImageEditTextLayout old = dialog.findViewById(R.id.old_password);
        ImageEditTextLayout fresh = dialog.findViewById(R.id.new_password);
        ImageEditTextLayout verify = dialog.findViewById(R.id.new_password_verify);

        old.getEditText().setText("000000");
        fresh.getEditText().setText("abc789");
        verify.getEditText().setText("abc789");
        dialog.findViewById(R.id.change_password_confirm).performClick();
        assertEquals(user.getString(R.string.password_old_fail_alert), toastText());

        old.getEditText().setText("123456");
        verify.getEditText().setText("abc780");
        dialog.findViewById(R.id.change_password_confirm).performClick();
        assertEquals(user.getString(R.string.password_new_verify_fail_alert), toastText());

        verify.getEditText().setText("abc789");
        dialog.findViewById(R.id.change_password_confirm).performClick();
        // Stored in the session only once the stand-in accepted the old password against its driver.
        assertTrue(waitFor(() -> user.getString(R.string.password_update_success_alert).equals(toastText())));

        // The app logs the driver out and starts again: the launcher, the splash, the login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadAppActivity.class.getName(), launcher.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(ScreenLoadActivity.class,
                shadowOf(Robolectric.buildActivity(LoadAppActivity.class, launcher).setup().get()).getNextStartedActivity()).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, DriverPath.next(splash, LoginActivity.class)).setup().get();
        logIn(login, "123456");
        assertTrue(waitFor(() -> dialogShows("Wrong user name or password")));
        DriverPath.login(login, DriverPath.USER, "abc789", DriverPath.PLATE, MainActivity.class);
    }

    private static void logIn(LoginActivity login, String password) {
        ((ImageEditTextLayout) login.findViewById(R.id.login_user_name)).setText("driver01");
        ((ImageEditTextLayout) login.findViewById(R.id.login_password)).setText(password);
        ((ImageEditTextLayout) login.findViewById(R.id.login_bsx)).setText("30A-12345");
        tap(login.findViewById(R.id.login_btn));
    }

    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) {
            dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        return !found.isEmpty();
    }

    /**
     * Company info from the profile: the refresh asks the stand-in for this device's registration
     * and stores the company it names, then offers to restart the app.
     */
    @Test
    public void companyInfoRefreshed() throws Exception {
        openMain();
        main.findViewById(R.id.header_drawer_layout).performClick();
        UserActivity user = (UserActivity) startNext(main);
        user.findViewById(R.id.ProfileFragment_user_company_info_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        user.getTopFragment().getView().findViewById(R.id.company_info_update_btn).performClick();
        assertTrue(waitFor(() -> "Demo Taxi".equals(CompanyTable.getCompany(app).name)
                && dialogShows(user.getString(R.string.company_info_restart_app))));
    }

    /**
     * The driver's own trip from the waiting screen, its pick-up where the GPS puts the driver,
     * once the API's address lookup has named it.
     */
    private void openManualTrip() throws Exception {
        openMain();
        DriverPath.gpsFix(main, 21.0300, 105.8500);
        tap(main.findViewById(R.id.trip_wait_create_driver_trip));
        assertTrue(waitFor(() -> main.getCurrentFragment() instanceof ManualTripFragment && main.getCurrentFragment().getView() != null
                && ((TextView) main.getCurrentFragment().getView().findViewById(R.id.FromAddressLayout_address)).getText().length() > 0));
    }

    /**
     * The trip's destination button: "hoan kiem" typed in the address search, its second
     * suggestion picked and handed back to the trip, which shows its estimate.
     */
    private SearchAddressActivity pickDropOff() throws Exception {
        tap(main.findViewById(R.id.ManualTripFragment_to_layout));
        Intent searching = shadowOf(main).peekNextStartedActivity();
        SearchAddressActivity search = (SearchAddressActivity) startNext(main);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) search.findViewById(R.id.search_src_text)).setText("hoan kiem");
        // The search starts once typing has settled for a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView suggestions = search.findViewById(R.id.search_address_listview);
        assertTrue(waitFor(() -> suggestions.getAdapter().getCount() == 2));
        shadowOf(suggestions).performItemClick(1);
        assertTrue(waitFor(search::isFinishing));
        shadowOf(main).receiveResult(searching, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertTrue(waitFor(() -> main.findViewById(R.id.ManualTripFragment_cost_estimate).getVisibility() == View.VISIBLE));
        return search;
    }

    /**
     * Address search from the trip screen's destination button: suggestions for typed text from
     * the search the AUTO_SEARCH_TYPE setting names, and the picked one returned with its place.
     */
    @Test
    public void addressSearchedAndPicked() throws Exception {
        openManualTrip();
        SearchAddressActivity search = pickDropOff();
        ListView suggestions = search.findViewById(R.id.search_address_listview);
        assertEquals("Hanoi Opera House", ((Address) suggestions.getAdapter().getItem(1)).detail);
        Address picked = shadowOf(search).getResultIntent().getParcelableExtra("EXTRA_DATA");
        assertEquals(21.0242, picked.location.latitude, 1e-6);
        assertEquals(SearchDirection.TO, shadowOf(search).getResultIntent().getSerializableExtra("SOURCE_SEARCH"));
    }

    /**
     * With the advert enabled by the seed's CONFIG_ADVERTISEMENT, the driver's own trip reaches the
     * passenger screen, whose countdown, ticked by the dispatch link, opens the player on the raw
     * advert video.
     */
    @Test
    public void videoAdvertPlaysDuringTrip() throws Exception {
        openManualTrip();
        // The drop-off gives the estimate the price dialog needs.
        pickDropOff();
        tap(main.findViewById(R.id.ManualTripFragment_create_btn));
        assertTrue(waitFor(() -> main.getCurrentFragment() instanceof ReceivedTripFragment));
        tap(main.findViewById(R.id.trip_confirm_gapkhach_btn));
        shadowOf(Looper.getMainLooper()).idle();
        tap(main.getTopDialogFragment().getView().findViewById(R.id.calc_price_dialog_create_btn));
        assertTrue(waitFor(() -> main.getCurrentFragment() instanceof PassengerFragment));
        // The seed's 10 s from the trip's start, on the link's 3 s ticks.
        assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 20000));
        Intent player = shadowOf(main).peekNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("android.resource://" + main.getPackageName() + "/" + R.raw.video_advert,
                player.getStringExtra(VideoPlayerActivity.VIDEO_ADVERT_FILE_PATH));
        startNext(main);
    }

    /**
     * Wallet: the last 30 days of the account, a date search for the last week, a top-up below the
     * WALLET setting's minimum refused and one sent, answered with its QR code.
     */
    @Test
    public void walletHistorySearchAndTopUp() throws Exception {
        openMain();
        WalletActivity wallet = tapDrawerRow(NavigationUserActivity.ITEM_TEN);
        ExpandedTabView history = wallet.findViewById(R.id.WalletMoney_loadmore_listview);
        // Two of the account's three records, on two days.
        assertTrue(waitFor(() -> groups(history) == 2));

        shadowOf(wallet).clickMenuItem(R.id.menu_search_btn);
        shadowOf(Looper.getMainLooper()).idle();
        ListView ranges = wallet.getTopFragment().getView().findViewById(R.id.history_filter_listview);
        // The last week: the newer record only.
        shadowOf(ranges).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        ExpandedTabView found = wallet.findViewById(R.id.WalletSearch_loadmore_listview);
        assertTrue(waitFor(() -> groups(found) == 1));
        assertEquals(1, found.listView.getExpandableListAdapter().getChildrenCount(0));

        wallet.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        tap(wallet.findViewById(R.id.WalletMoney_recharge_btn));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wallet.getTopFragment() instanceof RechargeDialogFragment);
        View dialog = wallet.getTopFragment().getView();
        ImageEditTextLayout amount = dialog.findViewById(R.id.wallet_recharge_input_money);
        amount.getEditText().setText("20000");
        tap(dialog.findViewById(R.id.wallet_recharge_qrpay));
        assertEquals(wallet.getString(R.string.wallet_recharge_dialog_confirm_required,
                CommonUtils2.formatFloatThousands(50000)), toastText());
        amount.getEditText().setText("200000");
        tap(dialog.findViewById(R.id.wallet_recharge_qrpay));
        assertTrue(waitFor(() -> wallet.getTopFragment() instanceof QrPaymentFragment));

        // The top-up just made is today's: the search for today lists it at its hour.
        while (!(wallet.getTopFragment() instanceof WalletMoneyFragment)) {
            wallet.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(wallet).clickMenuItem(R.id.menu_search_btn);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ListView) wallet.getTopFragment().getView().findViewById(R.id.history_filter_listview)).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        ExpandedTabView today = wallet.findViewById(R.id.WalletSearch_loadmore_listview);
        assertTrue(waitFor(() -> groups(today) == 1));
        View row = today.listView.getExpandableListAdapter().getChildView(0, 0, true, null, today.listView);
        assertTrue(((TextView) row.findViewById(R.id.WalletItem_day_time)).getText().toString()
                .contains(" | " + new SimpleDateFormat("HH:", Locale.getDefault()).format(new Date())));
    }

    /**
     * Wallet: the QR code of a top-up, rebuilt with its screen when the device turns, shows the
     * same amount again.
     */
    @Test
    public void topUpQrKeptWhenTheScreenTurns() throws Exception {
        openMain();
        DriverPath.drawerRow(main, NavigationUserActivity.ITEM_TEN);
        ActivityController<WalletActivity> controller = Robolectric.buildActivity(WalletActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        WalletActivity wallet = controller.get();
        tap(wallet.findViewById(R.id.WalletMoney_recharge_btn));
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = wallet.getTopFragment().getView();
        ((ImageEditTextLayout) dialog.findViewById(R.id.wallet_recharge_input_money)).getEditText().setText("200000");
        tap(dialog.findViewById(R.id.wallet_recharge_qrpay));
        assertTrue(waitFor(() -> wallet.getTopFragment() instanceof QrPaymentFragment));

        WalletActivity turned = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment qr = DriverPath.dialog(turned, QrPaymentFragment.class);
        assertNotNull(qr);
        assertEquals(CommonUtils2.formatMetersThousands(200000), ((TextView) qr.getView()
                .findViewById(R.id.wallet_recharge_selected_money_subtitle)).getText().toString());
    }

    private static int groups(ExpandedTabView view) {
        return view.listView.getExpandableListAdapter() == null ? -1 : view.listView.getExpandableListAdapter().getGroupCount();
    }
}
