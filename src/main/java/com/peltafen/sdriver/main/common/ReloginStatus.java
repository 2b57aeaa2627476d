package com.peltafen.sdriver.main.common;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.MainHelpers;

import unnamed.R;
import unnamed.MessageType;
import unnamed.StatusTable;
import unnamed.Trip;

// 0 = khong lam gi ca
public enum ReloginStatus {
    NONE(0, TripStateAction.NONE) {
        @Override
        public Object resolve(MainActivity activity, Trip currentBook) {

            return null;
        }
    },
    // 1 = hoan thanh chuyen
    DONE_TRIP(1, TripStateAction.WAITING) {
        @Override
        public Object resolve(MainActivity activity, Trip currentBook) {
            if (currentBook != null && this.getState() == currentBook.state) {
                if (currentBook.hasEventFlag(TripRequestType.MANUAL_TRIP_CREATE)
                        && !currentBook.isOptionEnabled(DriverOption.MANUAL_TRIP_SUCCESS)) {
                    return R.string.relogin_driver_create_trip; //CHUA TAO THANH CONG CHUYEN MOI
                }
                StatusTable.updateTripStatus(activity, activity.getSession(), currentBook.tripId);
                return R.string.relogin_done_trip;
            }
            return null;
        }
    },

    // 2 = huy chuyen
    CANCEL_TRIP(2, TripStateAction.WAITING) {
        @Override
        public Object resolve(MainActivity activity, Trip currentBook) {
            if (currentBook != null && this.getState() == currentBook.state) {
                MainHelpers.notifyWithVibration(activity, MessageType.OPERATOR_CANCEL);
                return R.string.relogin_cancel_trip;
            }

            return null;
        }
    },

    // 3 xac nhan lai tra that bai
    CONFIRM_FAIL(3, TripStateAction.WAITING) {
        @Override
        public Object resolve(MainActivity activity, Trip currentBook) {
            if (currentBook != null && this.getState() == currentBook.state) {
                return R.string.relogin_confirm_fail_trip;
            }
            return null;
        }
    },

    // 4 vang mat
    MISS_TRIP(4, TripStateAction.WAITING) {
        @Override
        public Object resolve(MainActivity activity, Trip currentBook) {
            if (currentBook != null && this.getState() == currentBook.state) {
                return R.string.relogin_miss_trip;
            }
            return null;
        }
    },

    // 5 bat khach
    CATCHED_CAR(5, TripStateAction.GOING) {
        @Override
        public Object resolve(MainActivity activity, Trip currentBook) {
            return null;
        }
    },

    // 6 nguoi dat khong phai la khach trang thai la dang lam
    WRONG_USER(6, TripStateAction.DOING) {
        @Override
        public Object resolve(MainActivity activity, Trip currentBook) {
            return null;
        }
    },

    ;


    private int code;
    private TripStateAction state;

    public static ReloginStatus fromCode(int code) {
        for (ReloginStatus state : values()) {
            if (state.code == code) {
                return state;
            }
        }
        return NONE;
    }


    public abstract Object resolve(MainActivity activity, Trip trip);

    public TripStateAction getState() {
        return state;
    }


    public int getCode() {
        return code;
    }

    private ReloginStatus(int code, TripStateAction state) {
        this.code = code;
        this.state = state;
    }
}
