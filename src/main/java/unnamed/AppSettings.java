/*
 * Holds the app's settings in a static, process-wide registry with two maps. One maps fixed string
 * keys to SettingItem values; the other caches typed objects parsed from those values. Loading
 * clears both maps and fills most keys with defaults from Android resources. It then lets
 * SettingDao read stored values into the same map and records its result under QUERY_SETTING.
 * Readers either take primitives through getBoolean, getInt and the like, which give false, 0 or
 * "" for a missing key, or call a typed getter that parses the value's JSON with Gson into a
 * nested config class. Most typed getters cache that object until the next clearAll, so callers
 * share one mutable instance, while a few parse afresh each call; most fall back to a no-arg
 * instance whose field initializers act as defaults.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.collection.ArrayMap;

import com.peltafen.sdriver.search.SearchConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.List;

public class AppSettings {

    public static final int LEVEL_0 = 0;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;

    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;

    /**
     * Retained only in source, so this marker has no effect at run time or through reflection.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SettingFlag {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SettingKey {
    }

    /**
     * Single store of raw settings, keyed by the string constants below; every primitive getter
     * and every JSON parse reads from here. getSettingsMap hands out this same map, so changes
     * made through it reach all readers, but objects already parsed into CONFIG_CACHE keep their
     * old values until clearAll.
     */
    protected static final ArrayMap<String, SettingItem> SETTINGS = new ArrayMap<>();
    /**
     * Parsed config objects, keyed by the same strings as SETTINGS. An entry is built on the first
     * call of its getter and reused after that, so it has to be dropped whenever SETTINGS is
     * reloaded, or getters keep serving objects parsed from the old values.
     */
    protected static final ArrayMap<String, Configurable> CONFIG_CACHE = new ArrayMap<>();


    /**
     * Stored inside SETTINGS itself as a BOOLEAN item. putQuerySetting writes it and
     * initFromDatabase reads it to decide whether a load is still needed; a missing entry reads as
     * false through getBoolean.
     */
    public static final String QUERY_SETTING = "QUERY_SETTING";
    /**
     * Each key's string equals its constant name, and the same string indexes both SETTINGS and
     * CONFIG_CACHE, so two constants with one value would share entries in both maps.
     */
    public static final String ENABLE_CALL_USER = "ENABLE_CALL_USER";
    public static final String ENABLE_OPR_INVITE = "ENABLE_OPR_INVITE";
    public static final String DELAY_INVITE_TIMER = "DELAY_INVITE_TIMER";
    public static final String INVITE_NUMBER = "INVITE_NUMBER";
    public static final String DELAY_ASK_PHONE_TIMER = "DELAY_ASK_PHONE_TIMER";
    public static final String MIN_CATCHED_USER_DISTANCE_ALERT = "MIN_CATCHED_USER_DISTANCE_ALERT";
    public static final String MIN_FINISH_ABLE_TIME = "MIN_FINISH_ABLE_TIME";
    public static final String ALERT_DISCONNECT_NETWORK_GPS = "ALERT_DISCONNECT_NETWORK_GPS";
    public static final String PAYMENT_TYPE_LAYOUT = "PAYMENT_TYPE_LAYOUT";
    public static final String HOTLINE_NUMBER = "HOTLINE_NUMBER";
    public static final String HOTLINE_PAYMENT = "HOTLINE_PAYMENT";
    public static final String TTDH_PHONE = "TTDH_PHONE";
    public static final String DISCONNECT_ALERT_TIMER = "DISCONNECT_ALERT_TIMER";
    public static final String ENABLE_ASK_PHONE = "ENABLE_ASK_PHONE";
    public static final String ENABLE_INVITE_AND_CALL = "ENABLE_INVITE_AND_CALL";
    public static final String MAX_DRIVER_GONE_DISTANCE = "MAX_DRIVER_GONE_DISTANCE";
    public static final String ENABLE_KEEP_USER = "ENABLE_KEEP_USER";
    public static final String FINISH_BOOK_WHEN_MISS = "FINISH_BOOK_WHEN_MISS";
    public static final String SELECTED_SOUND_MAPS = "SELECTED_SOUND_MAPS";
    public static final String ENABLE_SETTING_BLACKBOX = "ENABLE_SETTING_BLACKBOX";
    public static final String ENABLE_SETTING_TEXT_TO_SPEECH = "ENABLE_SETTING_TEXT_TO_SPEECH";
    public static final String ENABLE_COMPANY_INFO = "ENABLE_COMPANY_INFO";
    public static final String SLOW_CATCHED_WARNING = "SLOW_CATCHED_WARNING";
    public static final String ALLOW_DISLAY_CUSTOMER_PHONE = "ALLOW_DISLAY_CUSTOMER_PHONE";
    public static final String SHOW_MY_LOCATION = "SHOW_MY_LOCATION";
    public static final String KILLED_APPS = "KILLED_APPS";
    public static final String NOT_KILLED_APPS = "NOT_KILLED_APPS";
    public static final String GPS_CONFIG = "GPS_CONFIG";
    public static final String TIMER_ALLOW_CATCH_OUT = "TIMER_ALLOW_CATCH_OUT";
    public static final String APP_TIMER_ALLOW_CATCH_OUT = "APP_TIMER_ALLOW_CATCH_OUT";
    public static final String APP_ENABLE_CATCH_OUT = "APP_ENABLE_CATCH_OUT";
    public static final String CALC_MONEY_CONFIG = "CALC_MONEY_CONFIG";

    public static final String SPEEK_ADDRESS_AFTER_RECEIVED_TRIP = "SPEEK_ADDRESS_AFTER_RECEIVED_TRIP";
    public static final String STATUS_CONTROLL_FROM_BLACKBOX = "STATUS_CONTROLL_FROM_BLACKBOX";
    public static final String CONFIG_TEMPLATE = "CONFIG_TEMPLATE";
    public static final String DEVELOPER_PW = "DEVELOPER_PW";
    public static final String CONFIG_ADVERTISEMENT = "CONFIG_ADVERTISEMENT";
    public static final String AUTO_CREATE_WHEN_HAS_GUEST = "AUTO_CREATE_WHEN_HAS_GUEST";
    public static final String ENABLE_CALC_WAIT_TIME_GPS = "ENABLE_CALC_WAIT_TIME_GPS";
    public static final String MAX_TIME_FOR_DISCONNECT_BLACKBOX = "MAX_TIME_FOR_DISCONNECT_BLACKBOX";

    public static final String ENABLE_SETTING_NOTICE = "ENABLE_SETTING_NOTICE";
    public static final String ENABLE_LOCK_DRIVER = "ENABLE_LOCK_DRIVER";
    public static final String ENABLE_WALLET = "ENABLE_WALLET";
    public static final String ENABLE_SURVEY = "ENABLE_SURVEY";
    public static final String ENABLE_RATE_MARK = "ENABLE_RATE_MARK";
    public static final String ENABLE_OPERATOR_FEE = "ENABLE_OPERATOR_FEE";
    public static final String ENABLE_FAKE_LOCATION = "ENABLE_FAKE_LOCATION";

    public static final String METHOD_OF_CALC_PRICE = "METHOD_OF_CALC_PRICE";
    public static final String ESTIMATE_COST = "ESTIMATE_COST";
    public static final String NODE_FILTER_CONFIG = "NODE_FILTER_CONFIG";
    public static final String FAKE_LOCATION_APPS_ALLOW = "FAKE_LOCATION_APPS_ALLOW";
    public static final String ENABLE_CREATE_DRIVER_TRIP = "ENABLE_CREATE_DRIVER_TRIP";
    public static final String LEGAL_APP_PACKAGE_NAME = "LEGAL_APP_PACKAGE_NAME";
    public static final String KEY_SEARCH_DIRECTION = "KEY_SEARCH_DIRECTION";
    public static final String SETTING_TEMPLE_CONFIG = "SETTING_TEMPLE_CONFIG";
    public static final String DELAY_ASK_CANCEL_TRIP_TIMER = "DELAY_ASK_CANCEL_TRIP_TIMER";
    public static final String DEBUG_SOUND_VOLUME_PERCENT = "DEBUG_SOUND_VOLUME_PERCENT";
    /**
     * Used only to split FAKE_LOCATION_APPS_ALLOW; the killed-app lists split on commas instead.
     */
    private static final String SEPARATOR = ";";
    public static final String ENABLE_CHOOSE_BLUETOOTH_TYPE = "ENABLE_CHOOSE_BLUETOOTH_TYPE";
    public static final String REMOVE_CALL_LOG = "REMOVE_CALL_LOG";
    public static final String COMPANY_BRAND_NAME = "COMPANY_BRAND_NAME";
    public static final String REQUIRED_UNINSTALL_APP = "REQUIRED_UNINSTALL_APP";
    public static final String FAR_VEHICLE_CONFIG = "FAR_VEHICLE_CONFIG";
    public static final String AUTO_SEARCH_TYPE = "AUTO_SEARCH_TYPE";
    public static final String ENABLE_LOG_MESSAGE = "ENABLE_LOG_MESSAGE";
    public static final String PAYMENT_METHOD = "PAYMENT_METHOD";
    public static final String MAP_VEHICLE_ONLINE = "MAP_VEHICLE_ONLINE";
    public static final String LIST_HOTLINE_NUMBER = "LIST_HOTLINE_NUMBER";
    public static final String DELAY_CANCEL_TRIP_TIME = "DELAY_CANCEL_TRIP_TIME";
    public static final String FIREBASE = "FIREBASE";
    public static final String METER = "METER";
    public static final String REQUIRED_INSTALL = "REQUIRED_INSTALL";
    public static final String APP_OTHER_INVITE_TIMES = "APP_OTHER_INVITE_TIMES";
    public static final String EDIT_PRICE = "EDIT_PRICE";
    public static final String VERIFY_CATCH_USER = "VERIFY_CATCH_USER";
    public static final String VERIFY_TIME = "VERIFY_TIME";
    public static final String WALLET = "WALLET";
    @Deprecated
    public static final String ENABLE_HEATMAP_TRIP_RECEIVED_ON_MAP = "ENABLE_HEATMAP_TRIP_RECEIVED_ON_MAP";
    public static final String PASS_TRIP = "PASS_TRIP";
    public static final String PAYMENT_TRIP = "PAYMENT_TRIP";
    public static final String WAIT_TRIP = "WAIT_TRIP";
    public static final String CUSTOMER_INFO = "CUSTOMER_INFO";

    /**
     * NoticeConfig declares no fields, so Gson takes nothing from the JSON and the cached object
     * is an empty instance whatever ENABLE_SETTING_NOTICE holds. The lookup is the one shared by
     * the cached getters: a hit is returned as is; on a miss the value is parsed, a null result is
     * replaced by a new instance, and the object is stored so later calls skip parsing until
     * clearAll.
     */
    public static NoticeConfig getNoticeConfig() {
        Configurable configurable = CONFIG_CACHE.get(ENABLE_SETTING_NOTICE);
        if (configurable == null) {
            configurable = parseJson(ENABLE_SETTING_NOTICE, NoticeConfig.class);
            // parseJson returns null only when reflection cannot create the class; the direct
            // constructor here keeps the cache from holding null.
            if (configurable == null) {
                configurable = new NoticeConfig();
            }
            CONFIG_CACHE.put(ENABLE_SETTING_NOTICE, configurable);
        }
        return (NoticeConfig) configurable;
    }

    /**
     * All three flags have no initializer, so each is false when absent from the JSON.
     * fillSettings stores MAP_VEHICLE_ONLINE with stringSetting, yet parseJson still reads it
     * through getRawValue like any object setting.
     */
    public static MapVehicleOnlineConfig getMapVehicleOnlineConfig() {
        Configurable configurable = CONFIG_CACHE.get(MAP_VEHICLE_ONLINE);
        if (configurable == null) {
            configurable = parseJson(MAP_VEHICLE_ONLINE, MapVehicleOnlineConfig.class);
            if (configurable == null) {
                configurable = new MapVehicleOnlineConfig();
            }
            CONFIG_CACHE.put(MAP_VEHICLE_ONLINE, configurable);
        }
        return (MapVehicleOnlineConfig) configurable;
    }

    /**
     * Profile lives under STATUS_CONTROLL_FROM_BLACKBOX. Most of its flags default to true, so the
     * JSON {"isStopTrip":false} yields an object in which only isStopTrip is false and every other
     * true-initialized flag stays true.
     */
    public static Profile getProfile() {
        Configurable configurable = CONFIG_CACHE.get(STATUS_CONTROLL_FROM_BLACKBOX);
        if (configurable == null) {
            configurable = parseJson(STATUS_CONTROLL_FROM_BLACKBOX, Profile.class);
            if (configurable == null) {
                configurable = new Profile();
            }
            CONFIG_CACHE.put(STATUS_CONTROLL_FROM_BLACKBOX, configurable);
        }
        return (Profile) configurable;
    }

    /**
     * The cached object's isEnabled depends on addCustomer, not on the enabled field, so a JSON
     * holding only "enable":true still reports isEnabled false.
     */
    public static VerifyCatchUserConfig getVerifyCatchUserConfig() {
        Configurable configurable = CONFIG_CACHE.get(VERIFY_CATCH_USER);
        if (configurable == null) {
            configurable = parseJson(VERIFY_CATCH_USER, VerifyCatchUserConfig.class);
            if (configurable == null) {
                configurable = new VerifyCatchUserConfig();
            }
            CONFIG_CACHE.put(VERIFY_CATCH_USER, configurable);
        }
        return (VerifyCatchUserConfig) configurable;
    }

    /**
     * VerifyTimeConfig.isValid reads its limit from the instance cached here, so replacing this
     * entry through putConfig changes what every isValid call checks.
     */
    public static VerifyTimeConfig getVerifyTime() {
        Configurable configurable = CONFIG_CACHE.get(VERIFY_TIME);
        if (configurable == null) {
            configurable = parseJson(VERIFY_TIME, VerifyTimeConfig.class);
            if (configurable == null) {
                configurable = new VerifyTimeConfig();
            }
            CONFIG_CACHE.put(VERIFY_TIME, configurable);
        }
        return (VerifyTimeConfig) configurable;
    }

    /**
     * Both WaitTripConfig flags default to false when missing from the JSON.
     */
    public static WaitTripConfig getWaitTripConfig() {
        Configurable configurable = CONFIG_CACHE.get(WAIT_TRIP);
        if (configurable == null) {
            configurable = parseJson(WAIT_TRIP, WaitTripConfig.class);
            if (configurable == null) {
                configurable = new WaitTripConfig();
            }
            CONFIG_CACHE.put(WAIT_TRIP, configurable);
        }
        return (WaitTripConfig) configurable;
    }

    /**
     * When the key is missing or its JSON is bad, minAmount is 0 and rechargeEnabled false.
     */
    public static WalletConfig getWalletConfig() {
        Configurable configurable = CONFIG_CACHE.get(WALLET);
        if (configurable == null) {
            configurable = parseJson(WALLET, WalletConfig.class);
            if (configurable == null) {
                configurable = new WalletConfig();
            }
            CONFIG_CACHE.put(WALLET, configurable);
        }
        return (WalletConfig) configurable;
    }

    /**
     * fillSettings puts no default under PAYMENT_TRIP, so unless loading adds that key, parseJson
     * finds no item and the result is a fresh PaymentTripConfig with maxAttempts 3 and both flags
     * false.
     */
    public static PaymentTripConfig getPaymentTripConfig() {
        Configurable configurable = CONFIG_CACHE.get(PAYMENT_TRIP);
        if (configurable == null) {
            configurable = parseJson(PAYMENT_TRIP, PaymentTripConfig.class);
            if (configurable == null) {
                configurable = new PaymentTripConfig();
            }
            CONFIG_CACHE.put(PAYMENT_TRIP, configurable);
        }
        return (PaymentTripConfig) configurable;
    }

    /**
     * All four required flags default to false, so a missing or empty object requires none of the
     * customer fields.
     */
    public static CustomerInfoConfig getCustomerInfoConfig() {
        Configurable configurable = CONFIG_CACHE.get(CUSTOMER_INFO);
        if (configurable == null) {
            configurable = parseJson(CUSTOMER_INFO, CustomerInfoConfig.class);
            if (configurable == null) {
                configurable = new CustomerInfoConfig();
            }
            CONFIG_CACHE.put(CUSTOMER_INFO, configurable);
        }
        return (CustomerInfoConfig) configurable;
    }

    /**
     * Clears both maps together, the QUERY_SETTING flag included, so getBoolean(QUERY_SETTING)
     * turns false and the next initFromDatabase loads again. A typed getter called before SETTINGS
     * is refilled caches its default object until the next clearAll.
     */
    public static void clearAll() {
        CONFIG_CACHE.clear();
        SETTINGS.clear();
    }

    /**
     * Seeds or replaces a cached object directly; the matching getter then returns it without
     * looking at SETTINGS until clearAll removes it.
     */
    public static void putConfig(String key, Configurable configurable) {
        CONFIG_CACHE.put(key, configurable);
    }

    /**
     * Stricter than the other getters: it first demands a parsed stored value through
     * parseRequired. If that throws, for a missing key, a null parse or malformed JSON, it parses
     * the CONFIG_TEMPLATE string resource directly. The resource path bypasses SETTINGS, so it
     * still yields an object before fillSettings has run.
     */
    public static ConfigTemplateConfig getConfigTemplate(Context context) {
        Configurable configurable = CONFIG_CACHE.get(CONFIG_TEMPLATE);
        if (configurable == null) {
            try {
                configurable = parseRequired(CONFIG_TEMPLATE, ConfigTemplateConfig.class);
            } catch (Exception e) {
                configurable = parseStringRes(context, R.string.CONFIG_TEMPLATE, ConfigTemplateConfig.class);
                LogHelper.logDebug(e.getMessage());
            }

            // Whatever parseStringRes returns is cached, which is a no-arg instance when the
            // resource JSON is bad too.
            CONFIG_CACHE.put(CONFIG_TEMPLATE, configurable);
        }
        return (ConfigTemplateConfig) configurable;
    }


    /**
     * Never throws for bad JSON. A missing key, a parse failure or input that Gson maps to null
     * all fall back to a no-arg instance. Gson builds objects through the no-arg constructor, so
     * fields absent from the JSON keep their initializers; for example, MeterConfig.windowSec stays
     * 5*60 = 300. Returns null only when the class cannot be instantiated.
     */
    @Nullable
    public static <T> T parseJson(String key, Class<T> classOfT) {
        T cacheConfig;
        SettingItem settingItem = SETTINGS.get(key);
        cacheConfig = null;
        if (settingItem != null) {
            try {
                // A new Gson is built on every parse; no parser state is shared between calls.
                Gson gson = new GsonBuilder().create();
                // Gson reads getRawValue, while the log line below prints the item's value field.
                cacheConfig = gson.fromJson(settingItem.getRawValue(), classOfT);
            } catch (Exception e) {
                LogHelper.logDebug(CommonUtils.newBuilder("getJsonObj setting.value: ").append(settingItem.value)
                        .append("; Exception =").append(e.getMessage()).toString());
            }
        }
        if (cacheConfig == null) {
            try {
                // Class.newInstance needs an accessible no-arg constructor; every nested config
                // class in this file has one, explicit or implicit.
                cacheConfig = classOfT.newInstance();
            } catch (Exception e) {
                CommonUtils.logException(e, CommonUtils.newBuilder("getJsonObj 2: "));
            }
        }
        return cacheConfig;
    }

    /**
     * Strict counterpart of parseJson with no fallback object. It throws IllegalArgumentException
     * when the key is absent or Gson yields null, and lets Gson's own exception for malformed JSON
     * propagate, so callers need a catch such as the one in getConfigTemplate.
     */
    @NonNull
    public static <T> T parseRequired(String key, Class<T> classOfT) {
        SettingItem settingItem = SETTINGS.get(key);
        T cacheConfig = null;
        if (settingItem != null) {
            Gson gson = new GsonBuilder().create();
            cacheConfig = gson.fromJson(settingItem.getRawValue(), classOfT);
        }
        if (cacheConfig == null) {
            throw new IllegalArgumentException("Không có đối tượng config");
        }
        return cacheConfig;
    }

    /**
     * Reads JSON straight from a string resource instead of SETTINGS. An unknown resource id or
     * bad JSON is caught and logged, then the same no-arg fallback as parseJson applies; null
     * comes back only when that instantiation fails.
     */
    @Nullable
    public static <T> T parseStringRes(Context context, @StringRes int strRes, Class<T> classOfT) {
        T cacheConfig = null;
        try {
            Gson gson = new GsonBuilder().create();
            cacheConfig = gson.fromJson(context.getResources().getString(strRes), classOfT);
        } catch (Exception e) {
            CommonUtils.logException(e, CommonUtils.newBuilder("getJsonObj 1: "));
        }
        if (cacheConfig == null) {
            try {
                cacheConfig = classOfT.newInstance();
            } catch (Exception e) {
                CommonUtils.logException(e, CommonUtils.newBuilder("getJsonObj 2: "));
            }
        }
        return cacheConfig;
    }

    /**
     * Cached, so when getStartTime clamps a negative startTime it writes into this shared instance
     * and all later callers see 0.
     */
    public static AdvertisementConfig getAdvertisementConfig() {
        Configurable configurable = CONFIG_CACHE.get(CONFIG_ADVERTISEMENT);
        if (configurable == null) {
            configurable = parseJson(CONFIG_ADVERTISEMENT, AdvertisementConfig.class);
            if (configurable == null) {
                configurable = new AdvertisementConfig();
            }
            CONFIG_CACHE.put(CONFIG_ADVERTISEMENT, configurable);
        }
        return (AdvertisementConfig) configurable;
    }

    /**
     * With no stored value the config is disabled, minRecordCount is 5 and triggerDistance is 50.
     */
    public static AutoCreateConfig getAutoCreateConfig() {
        Configurable configurable = CONFIG_CACHE.get(AUTO_CREATE_WHEN_HAS_GUEST);
        if (configurable == null) {
            configurable = parseJson(AUTO_CREATE_WHEN_HAS_GUEST, AutoCreateConfig.class);
            if (configurable == null) {
                configurable = new AutoCreateConfig();
            }
            CONFIG_CACHE.put(AUTO_CREATE_WHEN_HAS_GUEST, configurable);
        }
        return (AutoCreateConfig) configurable;
    }

    /**
     * Not cached: every call parses CALC_MONEY_CONFIG again and returns a new object, so edits to
     * a result are not seen by later calls. Null only if ConfigData cannot be instantiated.
     */
    public static ConfigData getConfigData() {
        ConfigData calcMoneyConfig = parseJson(CALC_MONEY_CONFIG, ConfigData.class);
        return calcMoneyConfig;
    }

    /**
     * Forces a fresh load whatever QUERY_SETTING says. Both maps are cleared, resource defaults
     * are put in, and that same map goes to SettingDao.loadSettings, so anything it stores under
     * an existing key replaces the default. Filling after loading would instead overwrite loaded
     * values with defaults. The loader's boolean result becomes the new QUERY_SETTING.
     */
    public static void reload(Context context) {
        clearAll();
        fillSettings(context);
        boolean querySetting = SettingDao.loadSettings(context, SETTINGS);
        putQuerySetting(querySetting);
    }

    /**
     * Loads only while QUERY_SETTING reads false, which includes a never-filled map, since a
     * missing key reads as false. Once readSettings has returned true, later calls return true at
     * once and leave both maps untouched; reload is the path that re-reads regardless. The
     * returned flag says whether settings count as loaded.
     */
    public static boolean initFromDatabase(Context context, SQLiteDatabase db) {
        boolean querySetting = getBoolean(QUERY_SETTING);
        if (!querySetting) {
            clearAll();
            fillSettings(context);
            querySetting = SettingDao.readSettings(db, SETTINGS);
            putQuerySetting(querySetting);
        }
        return querySetting;
    }

    /**
     * Writes resource defaults into SETTINGS without clearing it, so entries under unlisted keys
     * and objects in CONFIG_CACHE survive unless clearAll ran first. QUERY_SETTING is set false
     * before anything else, so defaults alone do not count as loaded. Keys such as PAYMENT_TRIP,
     * FIREBASE and REMOVE_CALL_LOG get no default here.
     */
    public static void fillSettings(Context context) {
        Resources res = context.getResources();
        putQuerySetting(false);
        SETTINGS.put(ENABLE_CALL_USER, SettingItem.boolSetting(res, R.bool.ENABLE_CALL_USER));
        SETTINGS.put(ENABLE_OPR_INVITE, SettingItem.boolSetting(res, R.bool.ENABLE_OPR_INVITE));
        // Integer resources all go through timeSetting, whatever the number means for the key.
        SETTINGS.put(DELAY_INVITE_TIMER, SettingItem.timeSetting(res, R.integer.DELAY_INVITE_TIMER));
        SETTINGS.put(INVITE_NUMBER, SettingItem.timeSetting(res, R.integer.INVITE_NUMBER));
        SETTINGS.put(DELAY_ASK_PHONE_TIMER, SettingItem.timeSetting(res, R.integer.DELAY_ASK_PHONE_TIMER));
        SETTINGS.put(MIN_CATCHED_USER_DISTANCE_ALERT, SettingItem.timeSetting(res, R.integer.MIN_CATCHED_USER_DISTANCE_ALERT));
        SETTINGS.put(MIN_FINISH_ABLE_TIME, SettingItem.timeSetting(res, R.integer.MIN_FINISH_ABLE_TIME));
        SETTINGS.put(ALERT_DISCONNECT_NETWORK_GPS, SettingItem.boolSetting(res, R.bool.ALERT_DISCONNECT_NETWORK_GPS));
        SETTINGS.put(PAYMENT_TYPE_LAYOUT, SettingItem.timeSetting(res, R.integer.PAYMENT_TYPE_LAYOUT));
        SETTINGS.put(HOTLINE_NUMBER, SettingItem.stringSetting(res, R.string.HOTLINE_NUMBER));
        SETTINGS.put(HOTLINE_PAYMENT, SettingItem.stringSetting(res, R.string.HOTLINE_PAYMENT));
        SETTINGS.put(TTDH_PHONE, SettingItem.stringSetting(res, R.string.TTDH_PHONE));
        SETTINGS.put(DISCONNECT_ALERT_TIMER, SettingItem.timeSetting(res, R.integer.DISCONNECT_ALERT_TIMER));
        SETTINGS.put(ENABLE_ASK_PHONE, SettingItem.boolSetting(res, R.bool.ENABLE_ASK_PHONE));
        SETTINGS.put(ENABLE_INVITE_AND_CALL, SettingItem.boolSetting(res, R.bool.ENABLE_INVITE_AND_CALL));
        SETTINGS.put(MAX_DRIVER_GONE_DISTANCE, SettingItem.timeSetting(res, R.integer.MAX_DRIVER_GONE_DISTANCE));
        SETTINGS.put(ENABLE_KEEP_USER, SettingItem.boolSetting(res, R.bool.ENABLE_KEEP_USER));
        SETTINGS.put(FINISH_BOOK_WHEN_MISS, SettingItem.boolSetting(res, R.bool.FINISH_BOOK_WHEN_MISS));
        SETTINGS.put(SELECTED_SOUND_MAPS, SettingItem.listSetting(res, R.string.SELECTED_SOUND_MAPS));
        SETTINGS.put(ENABLE_SETTING_BLACKBOX, SettingItem.objectSetting(res, R.string.ENABLE_SETTING_BLACKBOX));
        SETTINGS.put(ENABLE_SETTING_TEXT_TO_SPEECH, SettingItem.boolSetting(res, R.bool.ENABLE_SETTING_TEXT_TO_SPEECH));
        SETTINGS.put(ENABLE_COMPANY_INFO, SettingItem.boolSetting(res, R.bool.ENABLE_COMPANY_INFO));
        SETTINGS.put(SLOW_CATCHED_WARNING, SettingItem.objectSetting(res, R.string.SLOW_CATCHED_WARNING));
        SETTINGS.put(ALLOW_DISLAY_CUSTOMER_PHONE, SettingItem.boolSetting(res, R.bool.ALLOW_DISLAY_CUSTOMER_PHONE));
        SETTINGS.put(SHOW_MY_LOCATION, SettingItem.boolSetting(res, R.bool.SHOW_MY_LOCATION));
        SETTINGS.put(KILLED_APPS, SettingItem.stringSetting(res, R.string.KILLED_APPS));
        SETTINGS.put(NOT_KILLED_APPS, SettingItem.stringSetting(res, R.string.NOT_KILLED_APPS));
        SETTINGS.put(GPS_CONFIG, SettingItem.objectSetting(res, R.string.GPS_CONFIG));
        SETTINGS.put(TIMER_ALLOW_CATCH_OUT, SettingItem.timeSetting(context.getResources(), R.integer.TIMER_ALLOW_CATCH_OUT));
        SETTINGS.put(CALC_MONEY_CONFIG, SettingItem.objectSetting(res, R.string.CALC_MONEY_CONFIG));
        SETTINGS.put(SPEEK_ADDRESS_AFTER_RECEIVED_TRIP, SettingItem.boolSetting(res, R.bool.SPEAK_ADDRESS_AFTER_RECEIVED_TRIP));
        SETTINGS.put(STATUS_CONTROLL_FROM_BLACKBOX, SettingItem.objectSetting(res, R.string.STATUS_CONTROLL_FROM_BLACKBOX));
        SETTINGS.put(CONFIG_TEMPLATE, SettingItem.objectSetting(res, R.string.CONFIG_TEMPLATE));
        SETTINGS.put(DEVELOPER_PW, SettingItem.stringSetting(res, R.string.DEVELOPER_PW));
        SETTINGS.put(CONFIG_ADVERTISEMENT, SettingItem.objectSetting(res, R.string.CONFIG_ADVERTISEMENT));
        SETTINGS.put(AUTO_CREATE_WHEN_HAS_GUEST, SettingItem.objectSetting(res, R.string.AUTO_CREATE_WHEN_HAS_GUEST));
        SETTINGS.put(ENABLE_CALC_WAIT_TIME_GPS, SettingItem.boolSetting(res, R.bool.ENABLE_CALC_WAIT_TIME_GPS));
        SETTINGS.put(MAX_TIME_FOR_DISCONNECT_BLACKBOX, SettingItem.timeSetting(context.getResources(), R.integer.MAX_TIME_FOR_DISCONNECT_BLACKBOX));


        SETTINGS.put(ENABLE_SETTING_NOTICE, SettingItem.objectSetting(res, R.string.ENABLE_SETTING_NOTICE));
        SETTINGS.put(ENABLE_LOCK_DRIVER, SettingItem.boolSetting(res, R.bool.ENABLE_LOCK_DRIVER));
        SETTINGS.put(ENABLE_WALLET, SettingItem.boolSetting(res, R.bool.ENABLE_WALLET));
        SETTINGS.put(ENABLE_SURVEY, SettingItem.boolSetting(res, R.bool.ENABLE_SURVEY));
        SETTINGS.put(ENABLE_RATE_MARK, SettingItem.boolSetting(res, R.bool.ENABLE_RATE_MARK));
        SETTINGS.put(ENABLE_OPERATOR_FEE, SettingItem.boolSetting(res, R.bool.ENABLE_OPERATOR_FEE));
        SETTINGS.put(ENABLE_FAKE_LOCATION, SettingItem.boolSetting(res, R.bool.ENABLE_FAKE_LOCATION));

        SETTINGS.put(METHOD_OF_CALC_PRICE, SettingItem.timeSetting(context.getResources(), R.integer.METHOD_OF_CALC_PRICE));
        SETTINGS.put(ESTIMATE_COST, SettingItem.objectSetting(res, R.string.ESTIMATE_COST));
        SETTINGS.put(NODE_FILTER_CONFIG, SettingItem.objectSetting(res, R.string.NODE_FILTER_CONFIG));
        SETTINGS.put(FAKE_LOCATION_APPS_ALLOW, SettingItem.stringSetting(res, R.string.FAKE_LOCATION_APPS_ALLOW));
        SETTINGS.put(ENABLE_CREATE_DRIVER_TRIP, SettingItem.boolSetting(res, R.bool.ENABLE_CREATE_DRIVER_TRIP));
        SETTINGS.put(LEGAL_APP_PACKAGE_NAME, SettingItem.stringSetting(res, R.string.LEGAL_APP_PACKAGE_NAME));
        // KEY_SEARCH_DIRECTION gets an empty literal value rather than one from resources.
        SETTINGS.put(KEY_SEARCH_DIRECTION, SettingItem.literalSetting(KEY_SEARCH_DIRECTION, ""));
        SETTINGS.put(SETTING_TEMPLE_CONFIG, SettingItem.objectSetting(res, R.string.SETTING_TEMPLE_CONFIG));
        SETTINGS.put(DELAY_ASK_CANCEL_TRIP_TIMER, SettingItem.timeSetting(res, R.integer.DELAY_ASK_CANCEL_TRIP_TIMER));
        SETTINGS.put(COMPANY_BRAND_NAME, SettingItem.stringSetting(res, R.string.COMPANY_BRAND_NAME));
        SETTINGS.put(DEBUG_SOUND_VOLUME_PERCENT, SettingItem.timeSetting(res, R.integer.DEBUG_SOUND_VOLUME_PERCENT));
        SETTINGS.put(ENABLE_CHOOSE_BLUETOOTH_TYPE, SettingItem.boolSetting(res, R.bool.ENABLE_CHOOSE_BLUETOOTH_TYPE));
        SETTINGS.put(REQUIRED_UNINSTALL_APP, SettingItem.stringSetting(res, R.string.REQUIRED_UNINSTALL_APP));
        SETTINGS.put(FAR_VEHICLE_CONFIG, SettingItem.stringSetting(res, R.string.FAR_VEHICLE_CONFIG));
        SETTINGS.put(AUTO_SEARCH_TYPE, SettingItem.stringSetting(res, R.string.AUTO_SEARCH_TYPE));
        SETTINGS.put(ENABLE_LOG_MESSAGE, SettingItem.stringSetting(res, R.string.ENABLE_LOG_MESSAGE));
        SETTINGS.put(PAYMENT_METHOD, SettingItem.stringSetting(res, R.string.PAYMENT_METHOD));
        SETTINGS.put(MAP_VEHICLE_ONLINE, SettingItem.stringSetting(res, R.string.MAP_VEHICLE_ONLINE));
        SETTINGS.put(LIST_HOTLINE_NUMBER, SettingItem.objectSetting(context.getResources(), R.string.LIST_HOTLINE_NUMBER));
        SETTINGS.put(DELAY_CANCEL_TRIP_TIME, SettingItem.objectSetting(context.getResources(), R.string.DELAY_CANCEL_TRIP_TIME));
        SETTINGS.put(METER, SettingItem.stringSetting(res, R.string.METER));
        SETTINGS.put(REQUIRED_INSTALL, SettingItem.stringSetting(res, R.string.REQUIRED_INSTALL));
        SETTINGS.put(APP_OTHER_INVITE_TIMES, SettingItem.timeSetting(context.getResources(), R.integer.APP_OTHER_INVITE_TIMES));
        SETTINGS.put(EDIT_PRICE, SettingItem.boolSetting(context.getResources(), R.bool.EDIT_PRICE));
        SETTINGS.put(VERIFY_CATCH_USER, SettingItem.objectSetting(context.getResources(), R.string.VERIFY_CATCH_USER));
        SETTINGS.put(VERIFY_TIME, SettingItem.objectSetting(context.getResources(), R.string.VERIFY_TIME));
        SETTINGS.put(WALLET, SettingItem.objectSetting(context.getResources(), R.string.WALLET));
        SETTINGS.put(WAIT_TRIP, SettingItem.objectSetting(context.getResources(), R.string.WAIT_TRIP));
        SETTINGS.put(CUSTOMER_INFO, SettingItem.objectSetting(context.getResources(), R.string.CUSTOMER_INFO));

    }

    /**
     * Builds the BOOLEAN item directly instead of from a resource; the put replaces any earlier
     * flag.
     */
    protected static void putQuerySetting(boolean boolValue) {
        SETTINGS.put(QUERY_SETTING, new SettingItem(QUERY_SETTING, boolValue, SettingItem.SettingValueType.BOOLEAN));
    }

    /**
     * A missing key makes item null, so the call throws NullPointerException, which the empty
     * catch turns into false. Any failure inside getBoolValue ends the same way, so false cannot
     * tell an unset key from a stored false.
     */
    public static boolean getBoolean(String key) {
        SettingItem item = SETTINGS.get(key);
        try {
            return item.getBoolValue();
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Unlike its siblings this is an instance method, so it needs an AppSettings object, though it
     * still reads the static map. A missing key or a failed conversion gives 0.
     */
    public float getFloat(String key) {
        SettingItem item = SETTINGS.get(key);
        try {
            return item.getFloatValue();
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * A missing key or a failed conversion returns 0, so 0 also stands for unset;
     * getCalcPriceMethod gets 0 this way when METHOD_OF_CALC_PRICE is absent.
     */
    public static int getInt(String key) {
        SettingItem item = SETTINGS.get(key);
        try {
            return item.getIntValue();
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Returns the item's getValue form, while getRawString below returns getRawValue, the text
     * parseJson hands to Gson. Both give an empty string for a missing key.
     */
    public static String getValue(String key) {
        SettingItem item = SETTINGS.get(key);
        try {
            return item.getValue();
        } catch (Exception e) {
        }
        return "";
    }

    public static String getRawString(String key) {
        SettingItem item = SETTINGS.get(key);
        try {
            return item.getRawValue();
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Unlike the other readers it returns null rather than a default for a missing key or a failed
     * conversion, and it logs the exception.
     */
    public static ArrayMap<String, SettingItem> getMap(String key) {
        SettingItem item = SETTINGS.get(key);
        try {
            return item.getMapValue();
        } catch (Exception e) {
            LogHelper.logDebugError("", e);
            return null;
        }
    }

    /**
     * Splits the value field on commas with no trimming, so "a, b" yields "a" and " b". Returns
     * null, not an empty array, when the key is missing or its value is empty.
     */
    @Nullable
    public static String[] getKilledApps() {
        SettingItem item = SETTINGS.get(KILLED_APPS);
        if (item != null && !TextUtils.isEmpty(item.value)) {
            return item.value.split(",");
        }
        return null;
    }

    /**
     * Same rules as getKilledApps, applied to NOT_KILLED_APPS.
     */
    @Nullable
    public static String[] getNotKilledApps() {
        SettingItem item = SETTINGS.get(NOT_KILLED_APPS);
        if (item != null && !TextUtils.isEmpty(item.value)) {
            return item.value.split(",");
        }
        return null;
    }

    /**
     * Parsed on every call, like getConfigData.
     */
    public static LocationConfig getLocationConfig() {
        LocationConfig gpsConfig = parseJson(GPS_CONFIG, LocationConfig.class);
        return gpsConfig;
    }

    public static SettingItem getSetting(String key) {
        return SETTINGS.get(key);
    }

    /**
     * The stored integer is passed to fromOrdinal with TrackingType; a missing setting makes
     * getInt return 0, which is what fromOrdinal then receives.
     */
    public static TrackingType getCalcPriceMethod() {
        return (TrackingType) CommonUtils2.fromOrdinal(TrackingType.class, getInt(METHOD_OF_CALC_PRICE));
    }

    /**
     * Parsed afresh on every call, not cached. A missing key or bad JSON yields enabled false,
     * factor 0 and the other false defaults.
     */
    public static EstimateCostConfig getEstimateCostConfig() {
        EstimateCostConfig config = null;
        try {
            config = parseJson(ESTIMATE_COST, EstimateCostConfig.class);
        } catch (Exception e) {
            LogHelper.logDebug(e.getMessage());
            config = new EstimateCostConfig();
        }
        return config;
    }

    /**
     * Alias of getEstimateCostConfig, so it also returns a new object on every call.
     */
    public static EstimateCostConfig getCostSettings() {
        return getEstimateCostConfig();
    }

    /**
     * Parsed on every call. With no stored value every limit is 0 and every flag false, since
     * NodeFilterConfig has no initializers.
     */
    public static NodeFilterConfig getNodeFilterConfig() {
        NodeFilterConfig config = null;
        try {
            config = parseJson(NODE_FILTER_CONFIG, NodeFilterConfig.class);
        } catch (Exception e) {
            LogHelper.logDebug(e.getMessage());
            config = new NodeFilterConfig();
        }
        return config;
    }

    /**
     * Built by hand rather than through Gson: the value is split on SEPARATOR and each piece is
     * upper-cased into a key of allowedApps. For "com.a;Com.B" the keys are COM.A and COM.B, so
     * isAllowed("com.b") is true. A missing or empty value still caches an instance, whose
     * allowedApps stays null.
     */
    public static FakeLocationAppsConfig getFakeLocationAppsConfig() {
        Configurable configurable = CONFIG_CACHE.get(FAKE_LOCATION_APPS_ALLOW);
        if (configurable == null) {
            SettingItem settingItem = SETTINGS.get(FAKE_LOCATION_APPS_ALLOW);
            FakeLocationAppsConfig data = new FakeLocationAppsConfig();
            if (settingItem != null && !TextUtils.isEmpty(settingItem.value)) {
                data.allowedApps = new ArrayMap<>();
                // String.split drops trailing empty pieces, so a final ';' adds no entry, while
                // ";;" in the middle adds an empty key. Pieces are not trimmed.
                String[] split = settingItem.value.split(SEPARATOR);
                for (String s : split) {
                    // toUpperCase uses the default locale here and in isAllowed alike, so stored
                    // keys and looked-up names are converted the same way.
                    String temp = s.toUpperCase();
                    data.allowedApps.put(temp, Boolean.TRUE);
                }
            }
            configurable = data;
            CONFIG_CACHE.put(FAKE_LOCATION_APPS_ALLOW, configurable);
        }
        return (FakeLocationAppsConfig) configurable;
    }

    /**
     * Stored with stringSetting yet parsed as JSON into SearchConfig, then cached like the other
     * config objects.
     */
    public static SearchConfig getAutoSearchConfig() {
        Configurable configurable = CONFIG_CACHE.get(AUTO_SEARCH_TYPE);
        if (configurable == null) {
            configurable = parseJson(AUTO_SEARCH_TYPE, SearchConfig.class);
            if (configurable == null) {
                configurable = new SearchConfig();
            }
            CONFIG_CACHE.put(AUTO_SEARCH_TYPE, configurable);
        }
        return (SearchConfig) configurable;
    }

    /**
     * Also keeps the unparsed setting text in description. It is written after parsing, so it
     * overrides anything Gson set there. The object is cached, so description reflects the value at
     * the first call.
     */
    public static FarVehicleConfig getFarVehicleConfig() {
        Configurable configurable = CONFIG_CACHE.get(FAR_VEHICLE_CONFIG);
        if (configurable == null) {
            configurable = parseJson(FAR_VEHICLE_CONFIG, FarVehicleConfig.class);
            if (configurable == null) {
                configurable = new FarVehicleConfig();
            }

            SettingItem settingItem = SETTINGS.get(FAR_VEHICLE_CONFIG);
            // parseJson tolerates a missing item, but reading value here would not, hence the null
            // check.
            if (settingItem != null) {
                ((FarVehicleConfig) configurable).description = settingItem.value;
            }
            CONFIG_CACHE.put(FAR_VEHICLE_CONFIG, configurable);
        }
        return (FarVehicleConfig) configurable;
    }

    /**
     * Parsed on every call; when the key is absent, active is false and packageName and message
     * are null.
     */
    public static RequiredInstallConfig getRequiredInstallConfig() {
        RequiredInstallConfig config = null;
        try {
            config = parseJson(REQUIRED_INSTALL, RequiredInstallConfig.class);
        } catch (Exception e) {
            LogHelper.logDebug(e.getMessage());
            config = new RequiredInstallConfig();
        }
        return config;
    }

    /**
     * Without a stored value all four flags are false.
     */
    public static PaymentMethodConfig getPaymentMethodConfig() {
        Configurable configurable = CONFIG_CACHE.get(PAYMENT_METHOD);
        if (configurable == null) {
            configurable = parseJson(PAYMENT_METHOD, PaymentMethodConfig.class);
            if (configurable == null) {
                configurable = new PaymentMethodConfig();
            }
            CONFIG_CACHE.put(PAYMENT_METHOD, configurable);
        }
        return (PaymentMethodConfig) configurable;
    }

    /**
     * Both flags default to false when the key is missing or its JSON is bad.
     */
    public static LogMessageConfig getLogMessageConfig() {
        Configurable configurable = CONFIG_CACHE.get(ENABLE_LOG_MESSAGE);
        if (configurable == null) {
            configurable = parseJson(ENABLE_LOG_MESSAGE, LogMessageConfig.class);
            if (configurable == null) {
                configurable = new LogMessageConfig();
            }
            CONFIG_CACHE.put(ENABLE_LOG_MESSAGE, configurable);
        }
        return (LogMessageConfig) configurable;
    }

    /**
     * Parsed from ENABLE_SETTING_BLACKBOX; enableBluetooth is false unless the JSON sets it.
     */
    public static BlackboxConfig getBlackboxConfig() {
        Configurable configurable = CONFIG_CACHE.get(ENABLE_SETTING_BLACKBOX);
        if (configurable == null) {
            configurable = parseJson(ENABLE_SETTING_BLACKBOX, BlackboxConfig.class);
            if (configurable == null) {
                configurable = new BlackboxConfig();
            }
            CONFIG_CACHE.put(ENABLE_SETTING_BLACKBOX, configurable);
        }
        return ((BlackboxConfig) configurable);
    }

    /**
     * Not cached. Returns null when the key is missing, when the JSON is malformed, or when Gson
     * maps the input to null, so callers must check for null; entries can be filtered with
     * HotlineNumber.isValid.
     */
    public static List<HotlineNumber> getHotlineNumbers(Context context) {
        try {
            SettingItem settingItem = SETTINGS.get(LIST_HOTLINE_NUMBER);
            if (settingItem != null) {
                // The anonymous TypeToken subclass keeps the List element type at run time, which
                // a plain Class object cannot carry.
                Type listType = new TypeToken<List<HotlineNumber>>() {
                }.getType();
                Gson gson = new GsonBuilder().create();
				List<HotlineNumber> hotlines = gson.fromJson(settingItem.getRawValue(), listType);
				return hotlines;
            }
        } catch (Exception e) {
            LogHelper.logDebug(e.getMessage());
        }
        return null;
    }

    /**
     * Returns the live map, not a copy; writes through it change what every getter reads but do
     * not refresh objects already in CONFIG_CACHE.
     */
    public static ArrayMap<String, SettingItem> getSettingsMap() {
        return SETTINGS;
    }

    /**
     * With no stored value delayMinute is 0, so isDelayPassed always returns false and getMessage
     * returns an empty string.
     */
    public static DelayCancelTripConfig getDelayCancelTripTime() {
        Configurable configurable = CONFIG_CACHE.get(DELAY_CANCEL_TRIP_TIME);
        if (configurable == null) {
            configurable = parseJson(DELAY_CANCEL_TRIP_TIME, DelayCancelTripConfig.class);
            if (configurable == null) {
                configurable = new DelayCancelTripConfig();
            }
            CONFIG_CACHE.put(DELAY_CANCEL_TRIP_TIME, configurable);
        }
        return (DelayCancelTripConfig) configurable;
    }

    /**
     * Like getFarVehicleConfig, it writes the setting's value text into meterValue after parsing,
     * overriding whatever Gson set there; the cached object keeps the text from its first call.
     */
    public static MeterConfig getMeterConfig() {
        Configurable configurable = CONFIG_CACHE.get(METER);
        if (configurable == null) {
            configurable = parseJson(METER, MeterConfig.class);
            if (configurable == null) {
                configurable = new MeterConfig();
            }

            SettingItem settingItem = SETTINGS.get(METER);
            if (settingItem != null) {
                ((MeterConfig) configurable).meterValue = settingItem.value;
            }
            CONFIG_CACHE.put(METER, configurable);
        }
        return (MeterConfig) configurable;
    }

    public static SettingTempleConfig getSettingTempleConfig() {
        SettingTempleConfig config = null;
        try {
            config = parseJson(SETTING_TEMPLE_CONFIG, SettingTempleConfig.class);
        } catch (Exception e) {
            LogHelper.logDebug(e.getMessage());
            config = new SettingTempleConfig();
        }
        return config;
    }

    /**
     * One element of the LIST_HOTLINE_NUMBER array; the JSON names match the field names. The
     * no-arg constructor lets Gson and newInstance build it.
     */
    public static class HotlineNumber implements Configurable {
        @SerializedName("hotlineName")
        public String hotlineName;
        @SerializedName("hotlineNumber")
        public String hotlineNumber;

        public HotlineNumber() {
        }

        public HotlineNumber(String hotlineName, String phoneNumber) {
            this.hotlineName = hotlineName;
            this.hotlineNumber = phoneNumber;
        }

        public String getName() {
            return hotlineName;
        }

        public String getNumber() {
            return hotlineNumber;
        }

        /**
         * Only the number decides validity: an entry with a name but no number is invalid, one
         * with a number but no name is valid.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(hotlineNumber);
        }
    }

    public static class NoticeConfig implements Configurable {
    }

    /**
     * The JSON names differ from the field names: state feeds alertMode, enableBusy reportMode,
     * timeTowardBusy repeatIntervalSec, timeReady stopAppSec and lostTime windowSec. meterValue
     * has no annotation and is overwritten by getMeterConfig.
     */
    public static class MeterConfig implements Configurable {
        @SerializedName("state")
        public int alertMode;
		
        @SerializedName("enableBusy")
        public boolean reportMode;
        @SerializedName("timeTowardBusy")
        public int repeatIntervalSec;
        @SerializedName("timeReady")
        public int stopAppSec;
        @SerializedName("lostTime")
        public int windowSec = 5*60;

        public String meterValue;
    }

    /**
     * Uses the same JSON names state, enableBusy, timeTowardBusy, timeReady and lostTime as
     * MeterConfig, so one JSON text parses into either class. Here lostTime also defaults to 300
     * and both distances default to 5000.
     */
    public static class FarVehicleConfig implements Configurable {
        @SerializedName("state")
        public int mode = 0;
        @SerializedName("maxStopDistance")
        public int slowMoveDistance = 5000;
        @SerializedName("maxMoveDistance")
        public int fastMoveDistance = 5000;
        @SerializedName("lostTime")
        public int lostTime = 5*60;
        @SerializedName("vSlowMove")
        public int slowMoveSpeed = 5;

        @SerializedName("enableBusy")
        public boolean busy;
        @SerializedName("timeTowardBusy")
        public int waitTime;
        @SerializedName("timeReady")
        public int keepStateTime;
        public String description;
    }

    public static class MapVehicleOnlineConfig implements Configurable {
        @SerializedName("online")
        public boolean online;
        @SerializedName("trip")
        public boolean trip;

        @SerializedName("tripOnHome")
        public boolean tripOnHome;
    }

    public static class PaymentMethodConfig implements Configurable {
        @SerializedName("moca")
        public boolean mocaEnabled;
        @SerializedName("viettel")
        public boolean viettelPayEnabled;
        @SerializedName("qrpay")
        public boolean qrPayEnabled;
        // the blackbox may not finish the trip while paying
        @SerializedName("disableFinish")
        public boolean finishDisabled;
    }

    public static class LogMessageConfig implements Configurable {
        @SerializedName("updateState")
        public boolean updateState;
        @SerializedName("pingBB")
        public boolean pingBB;
    }

    public static class RequiredInstallConfig implements Configurable {
        @SerializedName("state")
        public boolean active;
        @SerializedName("appid")
        public String packageName;
        @SerializedName("msg")
        public String message;

    }

    public static class NodeFilterConfig implements Configurable {
        @SerializedName("maxDistance")
        public double maxDistanceMeters;
        @SerializedName("maxNodeToShow")
        public int maxCount;
        @SerializedName("maxChosenNode")
        public int maxNodes;
        @SerializedName("timeDelayAutoLeaveNode")
        public int outsideLimitSec;
        @SerializedName("delayAutoLeaveNodeStopWork")
        public int stopWorkLimitSec;
        @SerializedName("isKeep")
        public boolean keptEnabled;
        @SerializedName("isPolygon")
        public boolean isPolygon;
        @SerializedName("isReadyInNode")
        public boolean isReadyInNode;
        // joining a node leaves the ready gate as it is
        @SerializedName("isSkipJoin")
        public boolean skipJoinCheck;
    }

    public static class EstimateCostConfig implements Configurable {
        @SerializedName("enable")
        public boolean enabled = false;
        @SerializedName("percentFactor")
        public int factor = 0;
        @SerializedName("isFix")
        public boolean useDriverRate = false; // giá cước dự tính có tuân thủ giá cước gì không.
        // a created manual trip starts at once, without the pick-up step
        @SerializedName("isAutoAccept")
        public boolean autoAccept = false;
    }

    /**
     * Not parsed by Gson here; getFakeLocationAppsConfig fills allowedApps with upper-cased
     * package names mapped to TRUE.
     */
    public static class FakeLocationAppsConfig implements Configurable {
        public ArrayMap<String, Boolean> allowedApps;

        /**
         * isEmpty is checked first, so a null map is never dereferenced. packageName must be
         * non-null, since it is upper-cased before the lookup.
         */
        public boolean isAllowed(String packageName) {
            return !isEmpty() && allowedApps.containsKey(packageName.toUpperCase());
        }

        public boolean isEmpty() {
            return allowedApps == null || allowedApps.isEmpty();
        }
    }

    public static class SettingTempleConfig implements Configurable {
        @SerializedName("enableKeepScreenOn")
        public boolean screenOnEnabled = true;
        @SerializedName("enablePlayMaxAudio")
        public boolean alwaysPlayAudioEnabled = true;
    }

    public static class Profile implements Configurable {

        @SerializedName("isAutoCreateTrip")
        public boolean isAutoCreateTrip = true;
        @SerializedName("isStopTrip")
        public boolean isStopTrip = true;
        @SerializedName("isResumeTrip")
        public boolean isResumeTrip = true;
        @SerializedName("isEndTrip")
        public boolean isEndTrip = true;

        @SerializedName("allowReceiveNotClockConnect")
        public boolean ignoreClockConnection = false;
        @SerializedName("allowFinishWhenHasUser")
        public boolean allowFinishWhenHasUser = true;

        @SerializedName("allowReceiveTrip")
        public boolean allowReceiveTrip = true;
        @SerializedName("allowFinishTrip")
        public boolean allowFinishTrip = true;

        @SerializedName("isBack")
        public boolean enableBackWay = false;
        @SerializedName("isLong")
        public boolean enableLongWay = false;
        @SerializedName("isQuota")
        public boolean quota = false;
        // the wait screen's far-vehicle alert from the blackbox blocks ready
        @SerializedName("isLockFarVehicleBB")
        public boolean lockFarVehicleByBlackbox;
        @SerializedName("isPreference")
        public boolean preferenceEnabled;
    }

    public static class BlackboxConfig implements Configurable {
        @SerializedName("enableBluetooth")
        public boolean enableBluetooth;
    }

    public static class AutoCreateConfig implements Configurable {

        @SerializedName("isAuto")
        public boolean enabled = false;
        @SerializedName("number")
        public int minRecordCount = 5;
        @SerializedName("distance")
        public int triggerDistance = 50;
    }

    /**
     * Only getConfigTemplate builds this type; every field defaults to 0 or false.
     */
    public static class ConfigTemplateConfig implements Configurable {
        @SerializedName("waitingType")
        public int tripWaitFlags;
        @SerializedName("goingType")
        public int receivedTripFlags;
        @SerializedName("doingType")
        public int passengerFlags;

        @SerializedName("mobile")
        public boolean forceEnabled;
    }

    /**
     * Declaration order matters: ConfigData.getRoundedPriceType passes the stored int to
     * fromOrdinal, and NONE, FLOOR and CEIL have ordinals 0, 1 and 2, so reordering the constants
     * changes how stored values are read.
     */
    public enum RoundedPriceType {
        NONE,
        FLOOR,
        CEIL
    }

    /**
     * Defaults apply field by field: the JSON {"maxAccuracy":50} keeps maxDistanceWithCatchedUser
     * 1000, maxAllowVelocity 40 and the others. The default roundedPriceType 0 equals NONE's
     * ordinal.
     */
    public static class ConfigData implements Configurable {
        @SerializedName("maxDistanceWithCatchedUser")
        public int maxDistanceWithCatchedUser = 1000;
        @SerializedName("noPointCalcError")
        public int noPointCalcError = 10;
        @SerializedName("maxAllowVelocity")
        public int maxAllowVelocity = 40;
        @SerializedName("roundedPriceType")
        public int roundedPriceType = 0;
        @SerializedName("maxAccuracy")
        public int maxAccuracy = 0;
        @SerializedName("maxIncreateVelocityPerSecond")
        public int maxIncreateVelocityPerSecond = 3;

        public RoundedPriceType getRoundedPriceType() {
            return (RoundedPriceType) CommonUtils2.fromOrdinal(RoundedPriceType.class, roundedPriceType);
        }
    }

    public static class AdvertisementConfig implements Configurable {
        @SerializedName("isEnableAdvert")
        public boolean isEnableAdvert = false;
        @SerializedName("isShow")
        public boolean isShow = false;

        @SerializedName("startTime")
        public int startTime = 10; // delay time when start
        @SerializedName("repeat")
        public int repeat = 0; // repeat times - 0 is repeat continuous

        @SerializedName("isPauseVideo")
        public boolean isPauseVideo = true;
        @SerializedName("isCloseVideo")
        public boolean isCloseVideo = true;
        @SerializedName("isShowVideoInfo")
        public boolean isShowVideoInfo = true;
        @SerializedName("url")
        public String advertUrl;

        /**
         * @return the startTime
         */
        public int getStartTime() {
            // Clamps a negative startTime to 0 and writes it back into the field, so later direct
            // reads of startTime see 0 as well.
            if (startTime < 0) {
                startTime = 0;
            }
            return startTime;
        }

    }

    public static class CustomerInfoConfig implements Configurable {
        @SerializedName("isName")
        public boolean nameRequired;
        @SerializedName("isPhone")
        public boolean phoneRequired;
        @SerializedName("isAddress")
        public boolean addressRequired;
        @SerializedName("isEmail")
        public boolean emailRequired;
    }

    public static class PaymentTripConfig implements Configurable {
        @SerializedName("editPrice")
        public boolean editPrice;
        @SerializedName("isVisibleAddFee")
        public boolean isVisibleAddFee;
        /**
         * Read from the JSON name retryDone; 3 when absent.
         */
        @SerializedName("retryDone")
        public int maxAttempts = 3;
    }

    public static class WaitTripConfig implements Configurable {
        @SerializedName("isOnline")
        public boolean showOnlineTime;
        @SerializedName("isComplete")
        public boolean showCompletePercent;
    }

    public static class StatusDelayConfig implements Configurable {
        @SerializedName("status")
        public boolean enabled;
        @SerializedName("timeDelay")
        public int delayMillis;
    }

    public static class DelayCancelTripConfig implements Configurable {
        @SerializedName("delayMinute")
        public int delayMinute = 0;
        @SerializedName("msg")
        public String msg = "";

        /**
         * Replaces every {0} placeholder with delayMinute: msg "Wait {0} min" with delayMinute 3
         * gives "Wait 3 min". String.replace matches literally, not as a regex.
         */
        public String getMessage() {
            return msg.replace("{0}", String.valueOf(delayMinute));
        }

        /**
         * Elapsed time is cut to whole minutes before comparing. With delayMinute 5, 299,999 ms
         * elapsed gives 4 and false, and 300,000 ms gives 5 and true. A delayMinute of 0 or below
         * always gives false, and startTimeMilis must be on the System.currentTimeMillis clock.
         */
        public boolean isDelayPassed(long startTimeMilis) {
            return delayMinute > 0 && ((System.currentTimeMillis() - startTimeMilis) / (60 * 1000)) >= delayMinute;
        }
    }

    /**
     * Ordinals 0, 1 and 2 match the integer stored in VerifyCatchUserConfig.addCustomer; isEnabled
     * uses only None's ordinal.
     */
    public static enum CatchUserMode {
        None, Enable, Required
    }

    public static class VerifyCatchUserConfig implements Configurable {
        @SerializedName("enable")
        public boolean enabled;
        /**
         * 10000 when the JSON gives no waitTime.
         */
        @SerializedName("waitTime")
        public int waitTime = 10000;
        @SerializedName("calcPrice")
        public boolean calcPrice;
        @SerializedName("addCustomer")
        public int addCustomer;
        @SerializedName("isContact")
        public boolean isContact;
        @SerializedName("isToAddress")
        public boolean isToAddress;
        @SerializedName("isPrice")
        public boolean isPrice;
        @SerializedName("isInvoiceEmail")
        public boolean isInvoiceEmail;
        // the catch is confirmed in a dialog first
        @SerializedName("isShowCatched")
        public boolean showCatchedDialog;
        @SerializedName("isInvoice")
        public boolean invoiceEnabled;
        // exporting an invoice asks for the customer's details
        @SerializedName("isInvoiceCustomer")
        public boolean invoiceNeedsCustomer;

        /**
         * Any addCustomer other than 0, None's ordinal, counts as enabled, including numbers past
         * Required such as 5. The enabled field plays no part.
         */
        public boolean isEnabled() {
            return addCustomer != CatchUserMode.None.ordinal();
        }
    }

    public static class WalletConfig implements Configurable {
        @SerializedName("min")
        public int minAmount;
        @SerializedName("isRecharge")
        public boolean rechargeEnabled;
    }

    public static class VerifyTimeConfig implements Configurable {
        /**
         * Any negative time, the default -1 included, makes isValid return true.
         */
        @SerializedName("time")
        public int time = -1;

        /**
         * The limit is read from the cached config returned by getVerifyTime, not from this
         * object's own time field, so every instance gives the same answer. The timestamp is first
         * shifted back by 7 h minus 2 s, which is 25,198,000 ms. With a cached time of 60 and now
         * equal to the shifted value plus 61,000 ms, diff is 61 and the result is false.
         */
        public boolean isValid(long tripStartTimeStamp) {
            long REAl_TIMEZONE_OFFSET = 7 * 60 * 60 * 1000;
            long TRIP_TIMEZONE_OFFSET = REAl_TIMEZONE_OFFSET - 2 * 1000;

            long tripStartMillis = tripStartTimeStamp - TRIP_TIMEZONE_OFFSET;
            long nowMillis = System.currentTimeMillis();
            VerifyTimeConfig config = AppSettings.getVerifyTime();
            if (config.time < 0) {
                return true;
            }
            // abs makes early and late timestamps count alike, and the integer division truncates
            // to whole seconds, so 60,999 ms counts as 60.
            long diff = Math.abs(nowMillis - tripStartMillis) / 1000;
            return (diff <= config.time);
        }
    }
}
