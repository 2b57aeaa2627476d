package unnamed;

/**
 * Compile-time constants: callers inline these values, so changing one requires recompiling the
 * classes that use it.
 */
public final class AppConfig {
  // Fields from build type: release
  /**
   * Whether the build type is debuggable
   */
  public static final boolean DEBUG = false;
  /**
   * The application id
   */
  public static final String APPLICATION_ID = "com.example.sdriver";
  /**
   * The build type
   */
  public static final String BUILD_TYPE = "release";
  /**
   * The version code
   */
  public static final int VERSION_CODE = 53;
  /**
   * The version name
   */
  public static final String VERSION_NAME = "2.5.3";
  // Field from product flavor
  /**
   * Whether the blackbox scan marks the vehicle far from its box after repeated missed scans
   */
  public static final boolean ENABLE_ALERT_FAR_VEHICLE = true;
}
