/*
 * Centralises the app's screen launches: static helpers start activities from any given host, and
 * instance methods start them from the NavigationUserActivity held in the activity field. Most
 * launches go through startActivityWithExtra. It puts an optional Parcelable under the
 * "TRANSFER_ACTIVITY" key, adds CLEAR_TOP and starts the target for result with a fixed request
 * code, so the host's result handling has to match those codes. Instance methods that build
 * transfer models read the host's session, so they must run only after the host has loaded its
 * user in onInitContent. Navigation inside the main screen is left to subclasses through the
 * abstract fragment methods.
 */
package com.peltafen.sdriver.general;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.base.base.Marker2;
import com.peltafen.model.parcelable.Address;
import com.peltafen.module.advert.video.VideoPlayerActivity;
import com.peltafen.sdriver.article.ArticleActivity;
import com.peltafen.sdriver.general.webview.WebViewActivity;
import com.peltafen.sdriver.history.HistoryActivity;
import com.peltafen.sdriver.lock.history.LockHistoryActivity;
import com.peltafen.sdriver.main.common.heatmap.HeatMapActivity;
import com.peltafen.sdriver.main.common.heatmap.HeatMapVehicleActivity;
import com.peltafen.sdriver.main.manualtrip.ManualTripFragment;
import com.peltafen.sdriver.oprfee.OperatorFeeActivity;
import com.peltafen.sdriver.qrcode.QRCodeActivity;
import com.peltafen.sdriver.qrcode.QRCodeTransfers;
import com.peltafen.sdriver.ratemark.RateMarkActivity;
import com.peltafen.sdriver.search.SearchAddressActivity;
import com.peltafen.sdriver.search.SearchDirection;
import com.peltafen.sdriver.support.SupportActivity;
import com.peltafen.sdriver.support.SupportDataModel;
import com.peltafen.sdriver.survey.SurveyActivity;
import com.peltafen.sdriver.survey.SurveyDataModel;
import com.peltafen.sdriver.user.UserActivity;
import com.peltafen.sdriver.wallet.WalletActivity;
import com.peltafen.sdriver.wallet.WalletDataTranfers;
import com.peltafen.zdebug.DeveloperActivity;

import unnamed.AppSettings;
import unnamed.DeveloperAccessDialog;

public abstract class ActivityNavigator implements Marker2 {

    /**
     * Launching host for the instance methods; they also read its session, app flavor and menu
     * state.
     */
    protected NavigationUserActivity activity;
    /**
     * Read once at construction from AppSettings, using the host activity as context.
     */
    protected final AppSettings.ConfigTemplateConfig dataRef;

    public ActivityNavigator(NavigationUserActivity activity) {
        this.activity = activity;
        this.dataRef = AppSettings.getConfigTemplate(activity);
    }

    /**
     * Passes null data, so the target intent carries no "TRANSFER_ACTIVITY" extra.
     */
    public void startActivityForCode(int code, Class<? extends Activity> activity) {
        startActivityWithData(code, activity, null);
    }

    /**
     * Instance form of startActivityWithExtra that launches from the held host activity.
     */
    public void startActivityWithData(int code, Class<? extends Activity> activityClass, Parcelable data) {
        startActivityWithExtra(activity, code, activityClass, data);
    }

    /**
     * Plain start with no request code and no flags, so no result comes back.
     */
    public static void openDeveloper(BaseActivity context) {
        Intent intent = new Intent(context, DeveloperActivity.class);
        context.startActivity(intent);
    }

    /**
     * The result returns to the given context's onActivityResult under code. When data is null the
     * extra is absent, so the target has to cope with a missing payload.
     */
    public static void startActivityWithExtra(BaseActivity context, int code, Class<? extends Activity> activityClass, Parcelable data) {
        Intent intent = new Intent(context, activityClass);
        if (data != null) {
            intent.putExtra("TRANSFER_ACTIVITY", data);
        }
        // CLEAR_TOP brings an existing instance of the target forward and finishes
        // the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivityForResult(intent, code);
    }

    /**
     * Opens the developer screen at once when the host reports itself ready. Otherwise it shows
     * DeveloperAccessDialog, whose click callback opens the screen, so any access before readiness
     * goes through the dialog.
     */
    public static void openDeveloperGuarded(BaseActivity context) {
        if (context.isAppReady()) {
            openDeveloper(context);
        } else {
            context.showAppDialog(new DeveloperAccessDialog(context, view -> openDeveloper(context)));
        }
    }

    /**
     * Uses request code 104, the same code openHeatMapVehicle uses, so the two results cannot be
     * told apart by code alone.
     */
    public static void openHeatMap(Activity context) {
        Intent intent = new Intent(context, HeatMapActivity.class);
        context.startActivityForResult(intent, 104);
    }

    public static void openLogin(Activity context) {
        openLoginWithSession(context, null);
    }

    /**
     * The login class comes from ScreenRoute.LOGIN, so ScreenRoute.registerAll must have run
     * before this call. setFlags replaces any flags with NEW_TASK plus CLEAR_TOP, and the optional
     * session travels under ExtraKeys.AVAILABLE_SESSION.
     */
    public static void openLoginWithSession(Activity activity, @Nullable Parcelable session) {
        Intent intent = new Intent(activity, ScreenRoute.LOGIN.getActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (session != null) {
            intent.putExtra(ExtraKeys.AVAILABLE_SESSION, session);
        }
        activity.startActivity(intent);
    }

    public static void openOperatorFee(BaseActivity context) {
        startActivityWithExtra(context, 15, OperatorFeeActivity.class, null);
    }

    /**
     * Shares request code 12 with openQRCodeWithData; the two differ only in whether a payload is
     * attached.
     */
    public static void openQRCode(BaseActivity context) {
        startActivityWithExtra(context, 12, QRCodeActivity.class, null);
    }

    public static void openQRCodeWithData(BaseActivity context, QRCodeTransfers model) {
        startActivityWithExtra(context, 12, QRCodeActivity.class, model);
    }

    public static void openRateMark(BaseActivity context) {
        startActivityWithExtra(context, 13, RateMarkActivity.class, null);
    }

    /**
     * The class comes from ScreenRoute.REGISTER. isRestored travels as the boolean extra
     * "IS_RESTORE", and the screen is started without a result.
     */
    public static void openRegister(Activity activity, boolean isRestored) {
        Intent intent = new Intent(activity, ScreenRoute.REGISTER.getActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("IS_RESTORE", isRestored);
        activity.startActivity(intent);
    }

    /**
     * Title and link travel under "TitleKey" and "LinkKey". The result uses request code 100,
     * which openSearchAddress also uses.
     */
    public static void openWebView(Activity activity, String title, String link) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TitleKey", title);
        intent.putExtra("LinkKey", link);
        activity.startActivityForResult(intent, 100);
    }

    public void openArticle() {
        startActivityForCode(5, ArticleActivity.class);
    }

    public void openHistory() {
        startActivityForCode(4, HistoryActivity.class);
    }

    /**
     * Unlike the static openHeatMap, this launches from the held host and adds no CLEAR_TOP flag.
     */
    public void openHeatMapVehicle() {
        Intent intent = new Intent(activity, HeatMapVehicleActivity.class);
        activity.startActivityForResult(intent, 104);
    }

    public void openLockHistory() {
        // Packs vehicle info, profile name and profile id into the code, remark and type fields,
        // then sends the model under request code 11.
        WalletDataTranfers model = new WalletDataTranfers();
        // getSession returns the host's session, so initUserSession must have run and profile must be
        // non-null.
        model.code = activity.getSession().vehicleInfo;
        model.remark = activity.getSession().profile.name;
        model.type = activity.getSession().profile.id;

        startActivityWithData(11, LockHistoryActivity.class, model);
    }

    /**
     * Passes the app flavor id, the search direction, a default address and the raw
     * AUTO_SEARCH_TYPE setting. No CLEAR_TOP is added, and the result returns under request code
     * 100.
     */
    public void openSearchAddress(SearchDirection origin, Address defAddress) {
        Intent intent = new Intent(activity, SearchAddressActivity.class);
        intent.putExtra("APP_TYPE", activity.getAppFlavor().getId());
        intent.putExtra("SOURCE_SEARCH", origin);
        intent.putExtra("SEARCH_CURRENT_ADDRESS", defAddress);
        intent.putExtra("AUTO_SEARCH_TYPE", AppSettings.getRawString("AUTO_SEARCH_TYPE"));
        activity.startActivityForResult(intent, 100);
    }

    public void openSupport() {
        SupportDataModel model = new SupportDataModel();
        model.driverCode = activity.getSession().vehicleInfo;
        model.driverName = activity.getSession().profile.name;
        model.driverId = activity.getSession().profile.id;
        // Support offers the survey only when the menu has no survey row (ITEM_NINE); isItemActive
        // checks presence, not checked state.
        model.surveyEnabled = !activity.isItemActive(NavigationUserActivity.ITEM_NINE);
        startActivityWithData(8, SupportActivity.class, model);
    }

    /**
     * Uses vehicleInfo as surveyCode and profile id as branchId. openSurveyWithModel lets callers
     * that already hold a model skip the session lookup.
     */
    public void openSurvey() {
        SurveyDataModel surveyModel = new SurveyDataModel();
        surveyModel.surveyCode = activity.getSession().vehicleInfo;
        surveyModel.branchId = activity.getSession().profile.id;
        openSurveyWithModel(surveyModel);
    }

    public void openSurveyWithModel(SurveyDataModel model) {
        startActivityWithData(9, SurveyActivity.class, model);
    }

    /**
     * A negative request code makes startActivityForResult behave like a plain start, so
     * UserActivity never delivers a result to the host.
     */
    public void openUser() {
        startActivityForCode(-1, UserActivity.class);
    }

    /**
     * The file path travels under "VIDEO_ADVERT_FILE_PATH", and the result returns under request
     * code 103.
     */
    public void openVideoPlayer(@NonNull String filePath) {
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("VIDEO_ADVERT_FILE_PATH", filePath);
        activity.startActivityForResult(intent, 103);
    }

    public void openWallet() {
        WalletDataTranfers model = new WalletDataTranfers();
        model.code = activity.getSession().vehicleInfo;
        model.remark = activity.getSession().profile.name;
        model.type = activity.getSession().profile.id;
        startActivityForCode(10, WalletActivity.class);
    }

    // Main screen navigation, done by the main screen's router.
    public abstract void openFragment(int flag, boolean shouldShowParent);

    /**
     * Same as openFragment, but the caller's listener is notified once the fragment reports it is
     * ready.
     */
    public abstract void openFragmentWithListener(int flag, boolean shouldShowParent, BaseFragment.OnFragmentReadyListener onFragmentReadyListener);

    public abstract void openTripWait(Object... args);

    public abstract void openDefaultFragment(Object... args);

    public abstract void openManualTrip();

    public abstract void openManualTripWithInput(ManualTripFragment.ManualTripInput manualTripInput);

    public abstract void logoutOnReloginFailure();

    public abstract void openSelectedFragment(Object... args);

    public abstract void openRoleFragment(boolean shouldShowParent, Object... args);

    public abstract void openOptionFragment(boolean shouldShowOptionFragment, Object... args);

    public abstract void openStatusFragment(boolean shouldShowStatusFragment, Object... args);

    public abstract void openEmptyFragment(Object... args);
}
