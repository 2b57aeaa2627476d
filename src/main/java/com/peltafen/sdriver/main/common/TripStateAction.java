/*
 * Maps trip state codes to UI actions. fromCode resolves a code, and perform either updates the
 * current fragment through onUpdateChange when already in that state, or opens the matching screen
 * and sends the same update once it is ready.
 */
package com.peltafen.sdriver.main.common;

import com.peltafen.base.base.UpdatableScreen;
import com.peltafen.sdriver.login.LoginFailureAction;
import com.peltafen.sdriver.main.MainActivity;

import unnamed.R;
import unnamed.LogHelper;
import unnamed.Trip;

public enum TripStateAction {
    NONE(0) {
        @Override
        public void perform(MainActivity activity, Trip trip, boolean fromViewInit) {
            if (!activity.hasCurrentBook()) {
                // Leaves with an error only when there is no current booking.
                activity.leaveWithErrorCode(LoginFailureAction.TRIP_EXIST_ERROR_RELOGIN_STEP_0);
            }
        }
    },
    OFFLINE(1) {
        @Override
        public void perform(MainActivity activity, Trip trip, boolean fromViewInit) {
            activity.getPresenter().showOffline();
        }
    },
    WAITING(2) {
        @Override
        public void perform(MainActivity activity, Trip trip, boolean fromViewInit) {
            activity.showWaiting(trip, trip.type.getWaitingMode(activity, trip));
        }
    },
    WAIT_DRV_CONFIRM(3) {
        @Override
        public void perform(MainActivity activity, Trip trip, boolean fromViewInit) {
            // The cast applies before the division, so an expiry 45500 ms ahead gives 45 seconds.
            // Zero or less shows the timeout unless this state is already current.
            int detalTime = (int) (trip.getConfirmExpireTime() - System.currentTimeMillis()) / 1000;
            if (activity.isInState(this)) {
                activity.getCurrentFragment().onUpdateChange(30, detalTime);
            } else {
                if (detalTime <= 0) {
                    activity.showTripTimeout(R.string.trip_confirm_over_time_for_cancel_or_accept);
                } else {
                    activity.getPresenter().showDriverConfirm(detalTime, false);
                }
            }
        }
    },
    WAIT_OPR_CONFIRM(4) {
        @Override
        public void perform(MainActivity activity, Trip trip, boolean fromViewInit) {
            // Elapsed seconds since creation. The timeout check comes before the state check, so
            // it applies even when the screen is already shown.
            long detalTime = (System.currentTimeMillis() - trip.createdTime) / 1000;
            LogHelper.logDebug("createdTime : " + trip.createdTime + ";  detalTime: " + detalTime);
            if (detalTime > activity.getIntegerRes(R.integer.ERROR_CONFIRM_TIMEOUT) ) {
                activity.showTripTimeout(R.string.trip_confirm_over_time);
                return;
            }

            if (activity.isInState(this)) {
                activity.getCurrentFragment().onUpdateChange(40, null);
            } else {
                // abs keeps the value positive if createdTime is later than the device clock.
                activity.getPresenter().showOperatorConfirm((int) Math.abs(detalTime));
            }
        }
    },
    GOING(5) {
        @Override
        public void perform(MainActivity activity, Trip trip, boolean fromViewInit) {
            // Previous state was DOING: mark the passenger as caught and continue as DOING
            LogHelper.logDebug("doAction GOING =>>>");
            // GOING received after DOING is handled as DOING.
            if (trip.lastState == DOING) {
                trip.setOption(DriverOption.SENT_CAUGHT_USER, false);
                DOING.perform(activity, trip, fromViewInit);
            } else {
                if (activity.isInState(this)) {
                    LogHelper.logDebug("doAction GOING onUpdateChange=>>>");
                    activity.getCurrentFragment().onUpdateChange(50, null);
                } else {
                    LogHelper.logDebug("doAction GOING showReceivedFragment=>>>");
                    activity.getPresenter().showReceivedFragment(false, new UpdatableScreen.OnReadyListener() {
                        @Override
                        public <T> void onReady(UpdatableScreen screen) {
                            screen.onUpdateChange(50, null);
                        }
                    });
                }
            }
        }
    },
    DOING(7) {
        @Override
        public void perform(MainActivity activity, Trip trip, boolean fromViewInit) {
            if (activity.isInState(this)) {
                activity.getCurrentFragment().onUpdateChange(60, trip.runningInfo);
            } else {
                // With the paying option set, a call not from view initialisation goes straight to
                // PAYMENT, while one from view initialisation opens the doing screen.
                if (trip.isOptionEnabled(DriverOption.DRIVER_STEP_PAYING)) {
                    if (!fromViewInit) {
                        PAYMENT.perform(activity, trip, false);
                        return;
                    } else {
                        activity.getPresenter().showDoingFragment(false, new UpdatableScreen.OnReadyListener() {
                            @Override
                            public <T> void onReady(UpdatableScreen screen) {
                                screen.onUpdateChange(60, trip.runningInfo);
                            }
                        });
                        return;
                    }
                }

                activity.getPresenter().showDoingFragment(false, new UpdatableScreen.OnReadyListener() {
                    @Override
                    public <T> void onReady(UpdatableScreen screen) {
                        screen.onUpdateChange(60, trip.runningInfo);
                    }
                });
            }
        }
    },
    PAYMENT(8) {
        @Override
        public void perform(MainActivity activity, Trip trip, boolean fromViewInit) {
            if (activity.isInState(this)) {
                activity.getCurrentFragment().onUpdateChange(80, null);
            } else {
                activity.getPresenter().showPaymentFragment(false, new UpdatableScreen.OnReadyListener() {
                    @Override
                    public <T> void onReady(UpdatableScreen screen) {
                        screen.onUpdateChange(80, null);
                    }
                });
            }
        }
    },
    QR_CODE(9) {
        @Override
        public void perform(MainActivity activity, Trip trip, boolean fromViewInit) {
        }
    };

    private int code;

    /**
     * Linear search. An unmatched code such as 6 returns NONE.
     */
    public static TripStateAction fromCode(int code) {
        for (TripStateAction e : TripStateAction.values()) {
            if (e.code == code) {
                return e;
            }
        }
        return NONE;
    }

    public int getCode() { return code; }

    TripStateAction(int code) {
        this.code = code;
    }

    /**
     * Each constant supplies its own action.
     */
    public abstract void perform(MainActivity activity, Trip trip, boolean fromViewInit);
}
