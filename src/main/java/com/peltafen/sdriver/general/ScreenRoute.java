/*
 * Maps a fixed set of entry screens to numeric codes and activity classes. The constructors set
 * only the codes. registerAll sets the classes and must run before getActivityClass is used, since
 * it returns null until then, which also affects openLogin and openRegister in ActivityNavigator.
 * The codes are fixed per constant and skip 4 and 5.
 */
package com.peltafen.sdriver.general;

import android.app.Activity;

import com.peltafen.sdriver.getstart.ScreenLoadActivity;
import com.peltafen.sdriver.login.LoginActivity;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.register.RegisterActivity;
import com.peltafen.sdriver.search.SearchAddressActivity;

public enum ScreenRoute {

    SCREEN_LOAD(0), REGISTER(1), LOGIN(2), MAIN(3), SEARCH_ADDRESS(6);

    private int code;
    private Class<? extends Activity> activityClass;

    ScreenRoute(int code) {
        this.code = code;
    }

    public static void registerAll() {
        SCREEN_LOAD.setActivityClass(ScreenLoadActivity.class);
        REGISTER.setActivityClass(RegisterActivity.class);
        LOGIN.setActivityClass(LoginActivity.class);
        MAIN.setActivityClass(MainActivity.class);
        SEARCH_ADDRESS.setActivityClass(SearchAddressActivity.class);
    }

    public Class<? extends Activity> getActivityClass() {
        return activityClass;
    }

    public int getCode() {
        return code;
    }

    public void setActivityClass(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
    }
}
