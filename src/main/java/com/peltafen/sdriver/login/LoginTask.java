/*
 * Runs the TCP login connection off the main thread: it shows a loading dialog, reconnects the
 * shared TcpClient with the message handler, and then either asks the handler to send the login or
 * reports failure.
 */
package com.peltafen.sdriver.login;

import android.os.AsyncTask;

import unnamed.R;
import unnamed.LoadingDialogHelper;
import unnamed.LogHelper;
import unnamed.TcpClient;

public class LoginTask extends AsyncTask<Void, Void, Boolean> {

    private LoginActivity activity;
    private LoginMessageHandler listener;

    public LoginTask(LoginActivity activity,
                     LoginMessageHandler listener) {
        super();
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Stays false if anything below throws, so onPostExecute takes the failure path.
        boolean result = false;
        try {
            Thread.State state = TcpClient.getInstance().getState();
            // A client that is running, or is no longer in the NEW state, is disconnected first;
            // the 200 ms sleep leaves a short gap before connect.
            if (TcpClient.getInstance().isRunning()
                    || state != Thread.State.NEW) {
                TcpClient.getInstance().disconnect();
                Thread.sleep(200);
            }

            result = TcpClient.getInstance().connect(listener);
        } catch (Exception e) {
            LogHelper.logDebugError(LoginTask.class.getName(), e);
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // On failure the loading dialog is hidden here; on success it stays up while sendLogin
        // runs.
        if (!result) {
            LoadingDialogHelper.hideLoading(activity);
            activity.showLoginFailRestart(R.string.login_alert_false);
        } else {
            listener.sendLogin();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        LoadingDialogHelper.showLoading(activity, R.string.dialog_waiting_title);
    }
}
