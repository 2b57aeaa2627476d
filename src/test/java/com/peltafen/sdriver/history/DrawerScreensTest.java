package com.peltafen.sdriver.history;

import static com.peltafen.sdriver.login.DriverPath.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.peltafen.application.TestApplication;
import com.peltafen.sdriver.article.ArticleActivity;
import com.peltafen.sdriver.article.ArticleStore;
import com.peltafen.sdriver.general.NavigationUserActivity;
import com.peltafen.sdriver.login.DriverPath;
import com.peltafen.sdriver.login.LoginActivity;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.lock.history.LockHistoryActivity;
import com.peltafen.sdriver.oprfee.OperatorFeeActivity;
import com.peltafen.sdriver.oprfee.OperatorFeeDetailFragment;
import com.peltafen.sdriver.qrcode.QRCodeActivity;
import com.peltafen.sdriver.qrcode.ViettelPayFragment;
import com.peltafen.sdriver.ratemark.RateMarkActivity;
import com.peltafen.sdriver.ratemark.RateMarkDetailFragment;
import com.peltafen.widget.ExtendedRecyclerView;
import com.peltafen.widget.ExtendedWebviewLayout;
import com.peltafen.widget.IconTextButton;
import com.peltafen.widget.WebViewDialog;
import com.peltafen.widget.loadmore.ExpandedTabView;
import com.peltafen.widget.loadmore.ExtendedTabView;
import com.peltafen.widget.notify.NotifyDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubs.api.CompanyApiStandIn;
import stubs.dispatch.DispatchStandIn;
import unnamed.AppSettings;
import unnamed.ChatMessage;
import unnamed.CompanyTable;
import unnamed.DriverLockAutoHistoryRequest;
import unnamed.HistoryFilterDialog;
import unnamed.PaymentMethod;
import unnamed.R;
import unnamed.SessionPrefs;
import unnamed.StatusTable;
import unnamed.TcpClient;
import unnamed.TripStatus;

/**
 * The drawer's history screens, each opened as its drawer row opens it, against the company API
 * stand-in with driver01 of the seed logged in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class DrawerScreensTest {
    private CompanyApiStandIn api;
    private DispatchStandIn dispatch;
    private Application app;
    private Intent toMain;

    @Before
    public void login() throws Exception {
        api = new CompanyApiStandIn(0, "stubs/api/seed.json");
        dispatch = new DispatchStandIn(0, "stubs/api/seed.json");
        dispatch.start();
        app = RuntimeEnvironment.getApplication();
        logIn();
    }

    @After
    public void stop() throws Exception {
        TcpClient.getInstance().close(false);
        CompanyTable.deleteAll(app);
        StatusTable.recreateTable(app);
        AppSettings.clearAll();
        api.stop();
        dispatch.stop();
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    private static Intent drawerIntent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    private static int iconColor(View lockRow) {
        return ((GradientDrawable) lockRow.findViewById(R.id.lock_history_icon_status).getBackground()).getColor().getDefaultColor();
    }

    private static int children(ExpandableListAdapter days) {
        int count = 0;
        for (int g = 0; g < days.getGroupCount(); g++) {
            count += days.getChildrenCount(g);
        }
        return count;
    }

    /** Whether the view and each of its parents up to the row are visible. */
    private static boolean shown(View row, View view) {
        for (View v = view; v != row; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) return false;
        }
        return true;
    }

    /**
     * The driver's articles, newest first; opening an unread one and pressing its seen button marks
     * it read.
     */
    @Test
    public void articlesListedAndOneMarkedSeen() throws Exception {
        ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class, drawerIntent(ArticleActivity.class)).setup().get();
        ExtendedRecyclerView list = (ExtendedRecyclerView) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        assertTrue(waitFor(() -> list.recyclerView.getAdapter().getItemCount() == 3));
        assertEquals(View.VISIBLE, list.recyclerView.getVisibility());
        RecyclerView.ViewHolder first = list.recyclerView.findViewHolderForAdapterPosition(0);
        assertTrue(first.itemView.getHeight() < list.getHeight() / 2);
        TextView mark = first.itemView.findViewById(R.id.news_item_detail);
        assertEquals(ContextCompat.getColor(activity, R.color.red_main), mark.getCurrentTextColor());

        first.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NotifyDetailFragment detail = dialog(activity, NotifyDetailFragment.class);
        ((ExtendedWebviewLayout) detail.getView().findViewById(R.id.webview_detail)).seenView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("11", ArticleStore.getReadStatus(activity).get(11));
        assertEquals(ContextCompat.getColor(activity, R.color.article_item_content), mark.getCurrentTextColor());
    }

    /**
     * An article that the server sends with an empty title is listed with the others, its title
     * row left empty.
     */
    @Test
    public void articleWithAnEmptyTitleIsListed() throws Exception {
        Path seedDir = Files.createTempDirectory("api");
        for (File file : new File("stubs/api").listFiles((dir, name) -> name.endsWith(".json"))) {
            Files.copy(file.toPath(), seedDir.resolve(file.getName()));
        }
        Path history = seedDir.resolve("history.json");
        Files.write(history, new String(Files.readAllBytes(history), StandardCharsets.UTF_8)
                .replace("\"title\": \"Fare table from next month\"", "\"title\": \"\"").getBytes(StandardCharsets.UTF_8));
        int port = api.getPort();
        api.stop();
        api = new CompanyApiStandIn(port, seedDir.resolve("seed.json").toString());

        ActivityController<ArticleActivity> screen = Robolectric.buildActivity(ArticleActivity.class, drawerIntent(ArticleActivity.class)).setup();
        ExtendedRecyclerView list = (ExtendedRecyclerView) screen.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        assertTrue(waitFor(() -> list.recyclerView.getAdapter().getItemCount() == 3));
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = list.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.news_item_content);
        assertEquals("", title.getText().toString());
        // Closing the screen drops the read-status store it cached.
        screen.pause().stop().destroy();
    }

    /**
     * driver01 of the seed logs in on a device activated with the seed's company (the login's sync
     * stores the company's settings); the dispatch stand-in gives the session its server's version.
     */
    private DispatchStandIn logIn() throws Exception {
        LoginActivity login = DriverPath.activate(app, "http://127.0.0.1:" + api.getPort(), dispatch.getPort());
        toMain = DriverPath.login(login, MainActivity.class);
        AppSettings.reload(app);
        return dispatch;
    }

    /**
     * The history for a picked range after a real login: the statistics tab counts the trips by
     * status, the trip tab lists them by day, and a trip's detail shows the distance of its
     * segments and opens its route page. A reversed range is refused and changes nothing.
     */
    @Test
    public void tripHistoryForARange() throws Exception {
        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class, drawerIntent(HistoryActivity.class)).setup();
        HistoryActivity activity = controller.get();
        View root = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        // The tabs and the date bar show above the pager.
        assertTrue(root.findViewById(R.id.HistoryViewPagerFragment_tabs).getHeight() > 0);
        assertTrue(root.findViewById(R.id.history_from_date).getHeight() > 0);
        root.findViewById(R.id.history_date_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HistoryFilterDialog filter = dialog(activity, HistoryFilterDialog.class);
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -3);
        filter.onDateRangeSet(null, Calendar.getInstance(), from);
        assertEquals("Thời gian kết thúc phải lớn hơn thời gian bắt đầu",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
        assertTrue(filter.isAdded());
        filter.onDateRangeSet(null, from, Calendar.getInstance());

        ExtendedTabView statistics = root.findViewById(R.id.HistoryFragment_loadmore);
        // The first load (today) may answer after the range is set: wait for the range's counts.
        assertTrue(waitFor(() -> statistics.adapter != null && statistics.adapter.getCount() == 2
                && ((StatisticalItem) statistics.adapter.getItem(0)).count == 2));
        StatisticalItem done = (StatisticalItem) statistics.adapter.getItem(0);
        assertEquals("Done", done.title);
        assertEquals(2, done.count);

        ViewPager pager = root.findViewById(R.id.HistoryViewPagerFragment_pager);
        pager.setCurrentItem(1);
        ExpandedTabView trips = (ExpandedTabView) ((ViewGroup) pager.getChildAt(1)).findViewById(R.id.HistoryFragment_loadmore);
        ExpandableListAdapter days = trips.listView.getExpandableListAdapter();
        assertTrue(waitFor(() -> children(days) == 3));
        // One recycled row takes each trip in turn: it shows a drop-off and a payment only for a
        // trip that has them.
        View row = null;
        for (int g = 0; g < days.getGroupCount(); g++) {
            for (int c = 0; c < days.getChildrenCount(g); c++) {
                ChatMessage trip = (ChatMessage) days.getChild(g, c);
                row = days.getChildView(g, c, false, row, trips.listView);
                assertEquals(!TextUtils.isEmpty(trip.senderName), shown(row, row.findViewById(R.id.history_address_to)));
                assertEquals(TripStatus.fromValue(trip.status) == TripStatus.DONE, shown(row, row.findViewById(R.id.history_type_payment)));
            }
        }

        days.getChildView(0, 0, false, null, trips.listView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HistoryDetailFragment detail = dialog(activity, HistoryDetailFragment.class);
        TextView distance = detail.getView().findViewById(R.id.history_detail_distance);
        assertTrue(waitFor(() -> distance.getText().toString().contains("24")));
        // The money rows show in their layouts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.getView().findViewById(R.id.history_detail_trip_money).getHeight() > 0);
        // Its route on the map: the page of the trip's pick-up and drop-off; none for another id.
        detail.getView().findViewById(R.id.help_detail_trip_on_map).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebViewDialog map = dialog(activity, WebViewDialog.class);
        String url = shadowOf((WebView) map.getView().findViewById(R.id.webview_dialog_detail)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/trip/route/B1001"));
        String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("Pick-up: 12 Trang Tien, Hoan Kiem (21.0285,105.8542)"));
        assertTrue(page, page.contains("Drop-off: Noi Bai airport (21.2187,105.8042)"));
        assertEquals(404, ((HttpURLConnection) new URL(url.replace("B1001", "B9999")).openConnection()).getResponseCode());

        // A screen turn keeps the trip's detail, which loads its segments again.
        HistoryActivity turned = controller.recreate().get();
        TextView turnedDistance = dialog(turned, HistoryDetailFragment.class).getView().findViewById(R.id.history_detail_distance);
        assertTrue(waitFor(() -> turnedDistance.getText().toString().contains("24")));
    }

    /**
     * The lock history: the violation statistics of the last 30 days, then for a picked range the
     * locks with their start and end times and the violations by day.
     */
    @Test
    public void lockAndViolationTabs() throws Exception {
        // The main screen's drawer row hands the session's vehicle, name and id to the screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        DriverPath.drawerRow(main, NavigationUserActivity.ITEM_ELEVEN);
        LockHistoryActivity activity = Robolectric.buildActivity(LockHistoryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        View root = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        ViewPager pager = root.findViewById(R.id.LockHistoryPagerFragment_pager);
        ExtendedTabView statistics = pager.getChildAt(0).findViewById(R.id.LockViolateStatistic_loadmore);
        assertTrue(waitFor(() -> statistics.adapter != null && statistics.adapter.getCount() == 1));
        // Two speedings of 2 points and a refused trip of 1, under the company's limits.
        View summary = statistics.adapter.getView(0, null, statistics.listView);
        assertEquals(activity.getString(R.string.lock_statistic_total_point_title, 5),
                ((TextView) summary.findViewById(R.id.Adapter_statistic_point)).getText().toString());
        assertEquals(activity.getString(R.string.lock_statistic_current_point, 6),
                ((TextView) summary.findViewById(R.id.Adapter_statistic_current_point)).getText().toString());
        assertEquals(activity.getString(R.string.lock_statistic_max_point, 10),
                ((TextView) summary.findViewById(R.id.Adapter_statistic_max_point)).getText().toString());
        // Each violation shows its points, then its count, in the order of the header above them.
        View item = ((ViewGroup) statistics.listView.getChildAt(0).findViewById(R.id.Adapter_statistic_error)).getChildAt(0);
        assertTrue(item.findViewById(R.id.ViolateStatistic_item_current_config_layout).getTop() < item.findViewById(R.id.ViolateStatistic_count).getTop());

        pager.setCurrentItem(1);
        root.findViewById(R.id.lock_history_date_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -5);
        dialog(activity, HistoryFilterDialog.class).onDateRangeSet(null, from, Calendar.getInstance());
        ExtendedTabView locks = pager.getChildAt(1).findViewById(R.id.LockHistoryTabView_loadmore);
        assertTrue(waitFor(() -> locks.adapter != null && locks.adapter.getCount() == 3));
        DriverLockAutoHistoryRequest.DriverLockHistory lock = (DriverLockAutoHistoryRequest.DriverLockHistory) locks.adapter.getItem(2);
        View row = locks.adapter.getView(2, null, locks.listView);
        String end = new SimpleDateFormat("HH:mm:ss - dd/MM/yyyy", Locale.getDefault()).format(new Date((lock.time + lock.duration) * 1000L - SessionPrefs.getServerTimeDelta()));
        assertEquals(activity.getString(R.string.lock_history_end_time, end),
                ((TextView) row.findViewById(R.id.LockHistoryTab_time_end)).getText().toString());

        // The locked row's icon is red, the unlocked one's green.
        assertEquals(ContextCompat.getColor(activity, R.color.red_main), iconColor(locks.adapter.getView(0, null, locks.listView)));
        assertEquals(ContextCompat.getColor(activity, R.color.green_main), iconColor(locks.adapter.getView(1, null, locks.listView)));

        pager.setCurrentItem(2);
        ExpandedTabView violations = pager.getChildAt(2).findViewById(R.id.LockViolateHistoryFragment_loadmore);
        ExpandableListAdapter days = violations.listView.getExpandableListAdapter();
        assertTrue(waitFor(() -> children(days) == 3));
        days.getGroupView(0, true, null, violations.listView);
    }

    /**
     * The company's operator fees, newest month first; a fee's detail loads its QR image, which the
     * save button writes to the device.
     */
    @Test
    public void operatorFeeListAndDetailWithItsQrSaved() throws Exception {
        ActivityController<OperatorFeeActivity> controller = Robolectric.buildActivity(OperatorFeeActivity.class, drawerIntent(OperatorFeeActivity.class)).setup();
        OperatorFeeActivity activity = controller.get();
        ExtendedTabView fees = activity.findViewById(R.id.operator_fee_loadmore);
        assertTrue(waitFor(() -> fees.adapter.getCount() == 3));
        // Last month's fee (paid, in the seed) was paid on the 5th of this month.
        assertEquals("05-" + new SimpleDateFormat("MM-yyyy", Locale.getDefault()).format(new java.util.Date()),
                ((TextView) fees.adapter.getView(1, null, fees.listView).findViewById(R.id.operator_fee_time_payment)).getText().toString());

        fees.adapter.getView(1, null, fees.listView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        OperatorFeeDetailFragment detail = dialog(activity, OperatorFeeDetailFragment.class);
        IconTextButton save = detail.getView().findViewById(R.id.operator_fee_detail_save_btn);
        assertTrue(waitFor(() -> save.getVisibility() == View.VISIBLE));
        assertEquals("Lưu ảnh mã QR", save.getTextView().getText().toString());
        assertEquals("Mở thư mục ảnh", ((IconTextButton) detail.getView().findViewById(R.id.operator_fee_detail_open_btn)).getTextView().getText().toString());
        // The button takes a tap 500 ms after the clock's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        save.performClick();
        assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.operator_fee_detail_alert).getVisibility());
        File folder = new File(activity.getExternalFilesDir(null), "QrCode " + activity.getString(R.string.app_name));
        assertEquals(1, folder.listFiles().length);

        // A screen turn keeps the fee's detail.
        String month = ((TextView) detail.getView().findViewById(R.id.operator_fee_detail_subheader)).getText().toString();
        OperatorFeeActivity turned = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(month, ((TextView) dialog(turned, OperatorFeeDetailFragment.class).getView()
                .findViewById(R.id.operator_fee_detail_subheader)).getText().toString());
    }

    /**
     * The payment methods the company's sync enables; ViettelPay draws the QR of the driver's
     * account.
     */
    @Test
    public void qrPaymentMethodsWithViettelPayQr() throws Exception {
        QRCodeActivity activity = Robolectric.buildActivity(QRCodeActivity.class, drawerIntent(QRCodeActivity.class)).setup().get();
        ListView methods = activity.findViewById(R.id.PaymentLayoutDialog_listview);
        assertEquals(2, methods.getAdapter().getCount());
        int viettel = ((PaymentMethod) methods.getAdapter().getItem(0)).type == 2 ? 0 : 1;
        methods.performItemClick(null, viettel, 0);
        shadowOf(Looper.getMainLooper()).idle();
        View view = dialog(activity, ViettelPayFragment.class).getView();
        assertEquals("0987654321", ((TextView) view.findViewById(R.id.qrcode_text)).getText().toString());
        assertNotNull(((ImageView) view.findViewById(R.id.qrcode_imageView)).getDrawable());

        // QR pay loads the vehicle's QR image from the company's web address.
        methods.performItemClick(null, 1 - viettel, 0);
        shadowOf(Looper.getMainLooper()).idle();
        View qrPay = dialog(activity, com.peltafen.sdriver.qrcode.QrPayDetailFragment.class).getView();
        assertTrue(waitFor(() -> qrPay.findViewById(R.id.qrcode_qrpay_detail_qrcode_imageView).getVisibility() == View.VISIBLE));
    }

    /**
     * The rating points of a picked range by day; a trip's detail lists the points of each criterion
     * at its time.
     */
    @Test
    public void ratingHistoryAndDetail() throws Exception {
        RateMarkActivity activity = Robolectric.buildActivity(RateMarkActivity.class, drawerIntent(RateMarkActivity.class)).setup().get();
        assertTrue(activity.findViewById(R.id.rate_mark_from_date).getHeight() > 0);
        activity.findViewById(R.id.rate_mark_date_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -3);
        dialog(activity, HistoryFilterDialog.class).onDateRangeSet(null, from, Calendar.getInstance());
        ExpandedTabView points = activity.findViewById(R.id.rate_mark_loadmore);
        ExpandableListAdapter days = points.listView.getExpandableListAdapter();
        assertTrue(waitFor(() -> children(days) == 3));

        days.getChildView(0, 0, false, null, points.listView).performClick();
        assertTrue(waitFor(() -> dialog(activity, RateMarkDetailFragment.class) != null));
        View detail = dialog(activity, RateMarkDetailFragment.class).getView();
        assertEquals("Noi Bai airport", ((TextView) detail.findViewById(R.id.rm_detail_address_from)).getText().toString());
        ExtendedRecyclerView criteria = detail.findViewById(R.id.rm_detail_list);
        assertEquals(2, criteria.recyclerView.getAdapter().getItemCount());
        View row = criteria.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        // Each criterion's row is as tall as its lines.
        assertTrue(row.getHeight() < criteria.recyclerView.getHeight());
        TextView time = row.findViewById(R.id.rm_detail_item_time);
        // The rating was given 12 minutes ago: this year, or last year just after New Year.
        Calendar given = Calendar.getInstance();
        given.add(Calendar.MINUTE, -12);
        assertTrue(time.getText().toString().contains(String.valueOf(given.get(Calendar.YEAR))));
    }
}
