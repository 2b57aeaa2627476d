package unnamed;

import com.peltafen.sdriver.login.LoginActivity;

/**
 * Runs after a login sync that brought newer server data: reloads the cached settings from the
 * database so the login screen reads the synced values.
 */
public class PostSyncAction implements Runnable {
    private final LoginActivity activity;

    public PostSyncAction(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AppSettings.reload(activity);
    }
}
