package unnamed;

import com.peltafen.base.base.BaseActivity;

/**
 * An API call that can keep a loading dialog on an activity from its start until its result is
 * posted.
 */
public abstract class ProgressRequest<TRequest, TResult> extends ApiRequest<TRequest, TResult> {
    private BaseActivity progressActivity;
    private Object progressMessage = R.string.dialog_waiting_title;

    public ProgressRequest<TRequest, TResult> showProgress(boolean show, BaseActivity activity) {
        this.progressActivity = show ? activity : null;
        return this;
    }

    public ProgressRequest<TRequest, TResult> setProgressMessage(String message) {
        this.progressMessage = message;
        return this;
    }

    @Override
    public HttpAction<TRequest, TResult> onSuccess(ResultCallback2<TResult> callback) {
        if (progressActivity != null) LoadingDialogHelper.showLoading(progressActivity, progressMessage);
        return super.onSuccess(callback);
    }

    @Override
    protected void postSuccess(ApiResult<TResult> result) {
        hideProgress();
        super.postSuccess(result);
    }

    @Override
    protected void postResult(TResult data) {
        hideProgress();
        super.postResult(data);
    }

    @Override
    protected void postError(int code, ApiResult<TResult> result) {
        hideProgress();
        super.postError(code, result);
    }

    private void hideProgress() {
        if (progressActivity != null) progressActivity.runOnUiThread(() -> LoadingDialogHelper.hideLoading(progressActivity));
    }
}
