package com.peltafen.sdriver.main.common;

import unnamed.BitOps;

public enum DriverOption implements BitOps.Option {
    ENABLE_CALL_BTN(0),
    ENABLE_DRIVER_NOTIFY(1),
    DRIVER_STEP_PAYING(3),
    ENABLE_INVITE(4),
    ENABLE_KEEP_USER(5),
    ASK_PHONE(6),
    DO_MISS_TRIP(7),
    ACCEPT_PROMOTION_CODE(8),
    ENABLE_TIMER_ALLOW_CATCH_OUT(9),
    SLOW_CATCHED_WARNING(10),
    NOTICE_DRIVER_GONE(11),
    ENABLE_SHOW_PHONE_VIP_USER(12),
    AUTO_CREATE_TRIP(13),
    ENABLE_CALC_WAIT_TIME_GPS(14),
    TURN_OFF_BLACKBOX(15),
    CAR_FINISH_TRIP_FROM_BLACKBOX(16),
    SENT_CAUGHT_USER(17),
    MANUAL_TRIP_SUCCESS(18),
    OPERATOR_CONFIRM_BACK_WAY(19),
    ASK_CANCEL_TRIP_OPERATOR(20),// tai xe yeu cau huy khach
    USER_MISS_CAR(21),// khach vang mat
    UPDATE_CUSTOMER_INFO(22),
    DISABLE_UPDATE_CUSTOMER_INFO(23),
    EXPORT_ELECTRONIC_INVOICE(24); // Xuất hóa đơn điện tử cho cuốc xe này


    private int code;
    private int type = 1;
    private int extra;

    private DriverOption(int code) {
        this.code = code;
    }

    private DriverOption(int code, int type) {
        this.code = code;
        this.type = type;
    }


    public DriverOption withExtra(int extra) {
        this.extra = extra;
        return this;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int getCode() {
        return code;
    }

    public int getExtra() {
        return extra;
    }
}
