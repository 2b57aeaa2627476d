/*
 * Defines a session report as three abstract snapshots of the app, the OS and the device. Each is
 * built through a static create factory that returns a concrete Impl class, and a top-level create
 * bundles the three into one report. Callers read values only through the abstract getters, so the
 * Impl classes decide how the values are stored.
 */
package unnamed;

/**
 * 어플리케이션의 세션 보고서. 앱, OS 및 장치에 대한 정보를 나타냅니다.
 */
@ExcludeScope
public abstract class SessionReport {

    /** 해당 어플리케이션에 대한 정보의 스냅샷입니다. */
    @ExcludeScope
    public abstract static class AppInfo {

        /**
         * The parameter names do not match the getter names one to one, so which argument each
         * getter returns is set by AppInfoImpl, not by name.
         */
        public static AppInfo create(
                String googleAppId,
                String buildVersion,
                String displayVersion,
                String instanceIdentifier,
                int deliveryMechanism,
                com.google.firebase.crashlytics.internal.d installation) {
            return new AppInfoImpl(
                    googleAppId,
                    buildVersion,
                    displayVersion,
                    instanceIdentifier,
                    deliveryMechanism,
                    installation);
        }

        public abstract String getIdentifier();

        public abstract String getDisplayVersion();

        public abstract String getBuildId();

        public abstract String getBuildVersion();

        public abstract int getSource();

        public abstract com.google.firebase.crashlytics.internal.d getInstallation();
    }

    /** 장치에 대한 정보의 스냅샷 */
    @ExcludeScope
    public abstract static class DeviceInfo {

        /**
         * Nine positional values, several of the same int or long type, so swapped arguments such
         * as totalRam and diskSpace still compile; they are passed on in the same order.
         */
        public static DeviceInfo create(
                int arch,
                String model,
                int availableProcessors,
                long totalRam,
                long diskSpace,
                boolean isEmulator,
                int state,
                String manufacturer,
                String modelClass) {
            return new DeviceInfoImpl(
                    arch, model, availableProcessors, totalRam, diskSpace, isEmulator, state,
                    manufacturer, modelClass);
        }

        public abstract int getArch();

        public abstract String getModel();

        public abstract int getCores();

        public abstract long getRam();

        public abstract long getDiskSpace();

        public abstract boolean isSimulator();

        public abstract int getState();

        public abstract String getManufacturer();

        public abstract String getModelClass();
    }

    /** 환경에 대한 정보의 스냅샷 */
    @ExcludeScope
    public abstract static class OsInfo {

        /**
         * The parameter is named isRooted while the getter is isJailbroken; OsInfoImpl sets which
         * value that getter returns.
         */
        public static OsInfo create(String platform, String osRelease, boolean isRooted) {
            return new OsInfoImpl(platform, osRelease, isRooted);
        }

        public abstract String getPlatform();

        public abstract String getVersion();

        public abstract boolean isJailbroken();
    }

    public static SessionReport create(AppInfo appData, OsInfo osData, DeviceInfo deviceData) {
        return new SessionReportImpl(appData, osData, deviceData);
    }

    public abstract AppInfo getApp();

    public abstract OsInfo getOs();

    public abstract DeviceInfo getDevice();
}
