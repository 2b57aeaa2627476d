/*
 * Maps each login outcome to a UI reaction on LoginActivity through two hooks, execute and
 * executeSecondary. Both hooks are no-ops by default, so a constant overrides only the ones it
 * needs. Constants without a body, such as FINISH_RECEIVED_MESSAGE, NOT_SESSION and
 * ERROR_INIT_MAIN_VIEW, do nothing in either hook. Many reactions show a ConfirmDialog or
 * DialogBuilder dialog whose buttons call back into the activity to start login, reload data or
 * restart the app.
 */
package com.peltafen.sdriver.login;

import android.os.Handler;

import com.peltafen.base.base.AlertHelper;

import unnamed.R;
import unnamed.BaseDialog;
import unnamed.ConfirmDialog;
import unnamed.DialogBuilder;
import unnamed.SyncRetryDialog;
import unnamed.TcpClient;
import unnamed.UiUtils;
import unnamed.SyncDao;

public enum LoginFailureAction {
    /**
     * START_APP starts login on the primary hook but reloads data on the secondary one.
     */
    START_APP {
        @Override
        public void execute(LoginActivity self, WorkedTranferData data) {
            self.startLogin();
        }

        @Override
        public void executeSecondary(LoginActivity self, WorkedTranferData data) {
            self.loadData();
        }
    },
    WORKED_OUT {
        @Override
        public void executeSecondary(LoginActivity self, WorkedTranferData data) {
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one; startLogin fires 1000 ms later.
            new Handler().postDelayed(self::startLogin, 1000);
        }
    },
    FINISH_RECEIVED_MESSAGE,
    NOT_START_RECEIVED_THREAD {
        @Override
        public void execute(LoginActivity self, WorkedTranferData data) {
            // NOT_START_RECEIVED_THREAD and ERROR_LOADED_FRAGMENT show the same message.
            ConfirmDialog.show(self, R.string.login_error_not_load_main_acitivy);
        }
    },
    RELOGIN_TIMEOUT {
        @Override
        public void execute(LoginActivity self, WorkedTranferData data) {
            new ConfirmDialog.Builder()
                    .setMessage(R.string.loss_connect_overtime)
                    .setOnConfirm((v) -> UiUtils.openRoamingSettingsAction(self))
                    .show(self);
            // The alarm plays right after the dialog is shown, without waiting for confirmation.
            AlertHelper.playDisconnectAlarm(self);
        }
    },
    NOT_SESSION,
    ERROR_LOADED_FRAGMENT {
        @Override
        public void execute(LoginActivity self, WorkedTranferData data) {
            ConfirmDialog.show(self, R.string.login_error_not_load_main_acitivy);
        }
    },
    ERROR_RELOGIN_STATUS {
        @Override
        public void execute(LoginActivity self, WorkedTranferData data) {
            // Confirming restarts the app; nothing else is done for a wrong relogin state.
            new ConfirmDialog.Builder()
                    .setMessage(R.string.login_wrong_relogin_state)
                    .setOnConfirm((v) -> self.restartApp())
                    .show(self);
        }
    },
    ERROR_RELOGIN_RETRY {
        @Override
        public void execute(LoginActivity self, WorkedTranferData data) {
            new ConfirmDialog.Builder()
                    .setMessage(R.string.relogin_max_retry_alert)
                    .setOnConfirm((v) -> {
                        TcpClient.getInstance().disconnect();
                        self.restartApp();
                    })
                    .show(self);
        }
    },
    DRIVER_LOGOUT {
        // Overrides with an empty body, which behaves the same as the default no-op.
        @Override
        public void executeSecondary(LoginActivity self, WorkedTranferData data) {
        }
    },
    OPERATOR_LOGOUT {
        @Override
        public void executeSecondary(LoginActivity self, WorkedTranferData data) {
            // The message comes from the transfer data; the restart button restarts the app and
            // the sync button reloads data.
            new DialogBuilder.Builder()
                    .setMessage(data.message)
                    .setPositiveText(R.string.btn_restart)
                    .setPositiveListener((v) -> self.restartApp())
                    .setNegativeText(R.string.btn_sync)
                    .setNegativeListener((v) -> self.loadData())
                    .show(self);
        }
    },
    ERROR_NOT_DESTROY_MAIN_ACTIVITY {
        @Override
        public void execute(LoginActivity self, WorkedTranferData data) {
            // ERROR_NOT_DESTROY_MAIN_ACTIVITY and AUTO_RELOGIN both simply start login again on
            // the primary hook.
            self.startLogin();
        }
    },
    ERROR_INIT_MAIN_VIEW,
    ERROR_LOAD_USER {
        @Override
        public void execute(LoginActivity self, WorkedTranferData data) {
            ConfirmDialog.show(self, R.string.login_error_load_user);
        }
    },
    NOT_NETWORK_IN_MAIN {
        @Override
        public void execute(LoginActivity self, WorkedTranferData data) {
            ConfirmDialog.show(self, R.string.confirm_not_network);
        }
    },
    AUTO_RELOGIN {
        @Override
        public void execute(LoginActivity self, WorkedTranferData data) {
            self.startLogin();
        }
    },
    /**
     * Each data-load error resets its own sync flag value before calling loadData again: 4 here, 3
     * for landmarks, 8 for vehicle types. The three constants differ only in message and flag
     * value.
     */
    ERROR_LOAD_QUOTATION {
        @Override
        public void executeSecondary(LoginActivity self, WorkedTranferData data) {
            new ConfirmDialog.Builder()
                    .setMessage(R.string.login_error_load_quotation)
                    .setOnConfirm((v) -> {
                        SyncDao.resetSyncFlags(self, 4);
                        self.loadData();
                    }).show(self);
        }
    },
    ERROR_LOAD_LANDMARK {
        @Override
        public void executeSecondary(LoginActivity self, WorkedTranferData data) {
            new ConfirmDialog.Builder()
                    .setMessage(R.string.login_error_load_landmark)
                    .setOnConfirm((v) -> {
                        SyncDao.resetSyncFlags(self, 3);
                        self.loadData();
                    }).show(self);
        }
    },
    ERROR_VEHICLE_TYPE {
        @Override
        public void executeSecondary(LoginActivity self, WorkedTranferData data) {
            new ConfirmDialog.Builder()
                    .setMessage(R.string.login_error_vehicle_type)
                    .setOnConfirm((v) -> {
                        SyncDao.resetSyncFlags(self, 8);
                        self.loadData();
                    }).show(self);
        }
    },
    LOGOUT_RUN_OFFLINE_MODE {
        @Override
        public void executeSecondary(LoginActivity self, WorkedTranferData data) {
            // Confirming resumes login, and the button is relabelled with the in-work text.
            new ConfirmDialog.Builder()
                    .setMessage(data.message)
                    .setOnConfirm((v) -> self.startLogin())
                    .setButtonText(R.string.btn_in_work)
                    .show(self);
        }
    },
    /**
     * The primary hook checks for mock location at once. The secondary one first downloads data
     * and checks only when the download completes, while a retry does nothing here.
     */
    ENABLE_MOCK_LOCATION {
        @Override
        public void execute(LoginActivity self, WorkedTranferData data) {
            self.checkFakeLocation(true);
        }

        @Override
        public void executeSecondary(LoginActivity self, WorkedTranferData data) {
            self.downloadData(new SyncRetryDialog.SyncListener() {
                @Override
                public void onComplete(BaseDialog dialog, Object result) {
                    self.checkFakeLocation(true);
                }

                @Override
                public void onRetry(BaseDialog dialog) {
                }
            });
        }
    },
    LOCK_DRIVER {
        @Override
        public void executeSecondary(LoginActivity self, WorkedTranferData data) {
            ConfirmDialog.show(self, R.string.lock_logout_alert);
        }
    },
    TRIP_EXIST_ERROR_RELOGIN_STEP_0 {
        @Override
        public void executeSecondary(LoginActivity self, WorkedTranferData data) {
            // LOCK_DRIVER and TRIP_EXIST_ERROR_RELOGIN_STEP_0 only show a message; no confirm
            // callback is passed.
            ConfirmDialog.show(self, R.string.login_error_trip_relogin_0);
        }
    },
    USER_ENABLE_INTERRUPT_TCP {
        @Override
        public void execute(LoginActivity self, WorkedTranferData data) {
            // setCancelable(false) forces a choice between finishing the activity and starting
            // login.
            new DialogBuilder.Builder()
                    .setMessage(R.string.login_interrupt_tcp_msg)
                    .setCancelable(false)
                    .setPositiveText(R.string.btn_turnoff_app)
                    .setPositiveListener((v) -> self.finish())
                    .setNegativeText(R.string.btn_login)
                    .setNegativeListener((v) -> self.startLogin())
                    .show(self);
        }
    },
    CHECK_UPDATE_APP {
        @Override
        public void executeSecondary(LoginActivity self, WorkedTranferData data) {
            // Message and title come from the transfer data.
            new DownloadAppDialog(self, data.message, data.title, false).reshow();
        }
    }
    ;

    /**
     * Default primary hook: does nothing unless a constant overrides it.
     */
    public void execute(LoginActivity self, WorkedTranferData data) {
    }

    /**
     * Default secondary hook, also a no-op; WORKED_OUT, DRIVER_LOGOUT and the data-load errors
     * override only this one.
     */
    public void executeSecondary(LoginActivity self, WorkedTranferData data) {
    }
}
