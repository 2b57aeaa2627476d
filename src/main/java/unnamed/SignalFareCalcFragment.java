package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.zdebug.DebugFragment;

/**
 * Debug screen converting a blackbox pulse count to metres with the pulse factor, as the
 * signal-based meter does (pulses * 1000 / factor). A valid factor entered here is stored.
 */
public class SignalFareCalcFragment extends BaseFragment implements BackPressListener {
    private BaseActivity activity;

    public static SignalFareCalcFragment newInstance() {
        SignalFareCalcFragment fragment = new SignalFareCalcFragment();
        fragment.setArguments(createArgsWithController(R.string.zdebug_signal_fare_title, R.layout.zdebug_signal_fare_fragment));
        return fragment;
    }

    @Override
    public void beforeInit(View view) {
        super.beforeInit(view);
        activity = (BaseActivity) getActivity();
    }

    @Override
    protected void initViews(View view) {
        EditText pulseInput = view.findViewById(R.id.zdebug_signal_pulses);
        EditText factorInput = view.findViewById(R.id.zdebug_signal_factor);
        TextView resultView = view.findViewById(R.id.zdebug_signal_result);
        factorInput.setText(String.valueOf(AppPreferences.getFactorXung()));
        view.findViewById(R.id.zdebug_signal_calc).setOnClickListener(v -> {
            int factor = CommonUtils2.parseIntSafe(factorInput.getText().toString().trim());
            if (factor <= 0) {
                ToastUtil.showToastNoBackground(activity, "factor <= 0");
                return;
            }
            AppPreferences.setFactorXung(factor);
            float pulses = CommonUtils2.parseFloatSafe(pulseInput.getText().toString().trim());
            resultView.setText(CommonUtils2.formatDistanceMeters(pulses * 1000 / factor));
        });
    }

    @Override
    public void onBackPressed() {
        activity.replaceFragment(DebugFragment.newInstance());
    }
}
