package unnamed;

/**
 * Asks CHANGE_PASSWORD to replace the driver's password. The listener gets a Result carrying the
 * password the server accepted (empty when it refused), or null when the request failed.
 */
public class PasswordChangeTask extends BaseRequest<PasswordChangeTask.Params, PasswordChangeTask.Result> implements ResponseCallback<PasswordChangeTask.Result> {
    private final RequestCallback listener;

    public PasswordChangeTask(RequestCallback listener) {
        this.listener = listener;
        setCallback(this);
    }

    @Override
    public RequestCommand getEndpoint() {
        return RequestCommand.CHANGE_PASSWORD;
    }

    public int execute(User user, String newPassword) {
        Params params = new Params();
        params.driverId = user.profile.id;
        params.userName = user.userName;
        params.oldPassword = user.password;
        params.newPassword = newPassword;
        return executeWithData(params);
    }

    @Override
    public void onStart(int id) {
    }

    @Override
    public void onSuccess(int id, Result response) {
        listener.onResult(id, response);
    }

    @Override
    public void onError(int id, Throwable error) {
        listener.onResult(id, null);
    }

    public static class Params {
        @FieldIndex(index = 0)
        public int driverId;
        @FieldIndex(index = 1)
        public String userName;
        @FieldIndex(index = 2)
        public String oldPassword;
        @FieldIndex(index = 3)
        public String newPassword;
    }

    public static class Result {
        @FieldIndex(index = 0)
        public String newPassword;
    }
}
