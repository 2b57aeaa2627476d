package unnamed;

import android.view.View;
import android.widget.TextView;

import com.peltafen.base.base.BaseFragment;

/**
 * Explains why location access is needed; its button starts the request, or goes on at once if
 * the permissions were granted meanwhile (from system settings).
 */
public class RationaleDialog extends BaseFragment {
    private Callback onContinue;
    private Callback onGranted;

    public static RationaleDialog newInstance(Callback onContinue, Callback onGranted) {
        RationaleDialog fragment = new RationaleDialog();
        fragment.setArguments(createArgs(R.layout.permission_prompt));
        fragment.onContinue = onContinue;
        fragment.onGranted = onGranted;
        return fragment;
    }

    @Override
    protected void initViews(View rootView) {
        ((TextView) rootView.findViewById(R.id.permission_prompt_message)).setText(R.string.permission_location_rationale);
        rootView.findViewById(R.id.permission_prompt_btn).setOnClickListener(v -> {
            if (UiUtils.hasAllPermissions(getActivity(), LocationPermissionFlow.locationPermissions())) {
                onGranted.call();
            } else {
                onContinue.call();
            }
        });
    }
}
