/*
 * Read-only debug screen listing the connection settings. It shows the package name, the HTTP base
 * URL, the TCP host and port, and the admin domain from `DebugUtils`. It also shows fixed FTP
 * literals and the Firebase token from `AppPreferences`. All values are read once in `initViews`,
 * and nothing here writes them back or listens for edits.
 */
package com.peltafen.zdebug;

import android.view.View;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.widget.ExtendedTextView;

import unnamed.AppPreferences;
import unnamed.R;
import unnamed.DebugUtils;

public class ServerSettingsFragment extends BaseFragment implements BackPressListener {
    /**
     * Cast from the host in `beforeInit` and used only for back navigation.
     */
    private BaseActivity activity;
    private ExtendedTextView httpField, tcpField, portField;

    public static ServerSettingsFragment newInstance() {
        ServerSettingsFragment fragment = new ServerSettingsFragment();
        fragment.setArguments(createArgsWithController(R.string.zdebug_application_info, R.layout.zdebug_setting_ip_fragment));
        return fragment;
    }

    @Override
    protected void initViews(View rootView) {
        ((ExtendedTextView) rootView.findViewById(R.id.package_name)).setText(getActivity().getPackageName());

        httpField = rootView.findViewById(R.id.http_edt);
        httpField.setText(DebugUtils.getBaseUrl());

        tcpField = rootView.findViewById(R.id.tcp_edt);
        tcpField.setText(DebugUtils.getTcpHost());

        portField = rootView.findViewById(R.id.port_edt);
        // The port is numeric, so it is converted to text before display.
        portField.setText(String.valueOf(DebugUtils.getTcpPort()));

        ((ExtendedTextView) rootView.findViewById(R.id.zdebug_domain_admin)).setTextValue(DebugUtils.getAdminDomain());
        ((ExtendedTextView) rootView.findViewById(R.id.zdebug_ftp_id)).setTextValue("ftp.example");
        ((ExtendedTextView) rootView.findViewById(R.id.zdebug_ftp_port)).setTextValue("21");
        ((ExtendedTextView) rootView.findViewById(R.id.zdebug_ftp_username)).setTextValue("ftpuser");
        ((ExtendedTextView) rootView.findViewById(R.id.zdebug_ftp_password)).setTextValue("<FTP_PASSWORD>");
        ((ExtendedTextView) rootView.findViewById(R.id.zdebug_firebase_key)).setTextValue(AppPreferences.getFirebaseToken());
    }

    @Override
    public void beforeInit(View rootView) {
        activity = (BaseActivity) getActivity();
    }

    @Override
    public void onBackPressed() {
        // Back returns to a fresh `DebugFragment`, matching the other debug screens.
        activity.replaceFragment(DebugFragment.newInstance());
    }
}
