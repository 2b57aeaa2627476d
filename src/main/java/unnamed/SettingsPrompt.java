package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.peltafen.base.base.BaseFragment;

/**
 * Shown after permissions were refused. Once the system has been asked, its button opens the
 * app's details screen (request 168); the return from there, or the button otherwise, checks
 * again.
 */
public class SettingsPrompt extends BaseFragment {
    private Callback retry;
    private boolean requested;

    public static SettingsPrompt create(Callback retry, boolean requested) {
        SettingsPrompt fragment = new SettingsPrompt();
        fragment.setArguments(createArgs(R.layout.permission_prompt));
        fragment.retry = retry;
        fragment.requested = requested;
        return fragment;
    }

    @Override
    protected void initViews(View rootView) {
        ((TextView) rootView.findViewById(R.id.permission_prompt_message)).setText(R.string.permission_settings_alert_sub);
        rootView.findViewById(R.id.permission_prompt_btn).setOnClickListener(v -> {
            if (requested) {
                UiUtils.openAppDetailsForResult(getActivity(), AppConstants.REQUEST_APP_SETTINGS);
            } else {
                retry.call();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConstants.REQUEST_APP_SETTINGS) {
            retry.call();
        }
    }
}
