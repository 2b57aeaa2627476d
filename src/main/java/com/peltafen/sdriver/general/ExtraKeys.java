/*
 * String constants used as intent extra keys; ActivityNavigator.openLoginWithSession puts the
 * session under AVAILABLE_SESSION.
 */
package com.peltafen.sdriver.general;

public class ExtraKeys {

    public static final String SERVER_TIME = "SERVER_TIME";
    public static final String AVAILABLE_SESSION = "AVAILABLE_SESSION";
    public static final String NAVIGATION_FORWARD = "NAVIGATION_FORWARD";
    public static final String NAVIGATION_FIREBASE = "NAVIGATION_FIREBASE";

}
