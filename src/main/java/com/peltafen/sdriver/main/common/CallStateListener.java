package com.peltafen.sdriver.main.common;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import unnamed.ResultCallback2;

public class CallStateListener extends PhoneStateListener {
    private int callState;
    private ResultCallback2<String> callback;
    public String phoneNumber = null;


    public CallStateListener(ResultCallback2<String> callback) {
        this.callback = callback;
    }

    public void startListening(Context context) {
        ((TelephonyManager) context.getSystemService("phone")).listen(this, PhoneStateListener.LISTEN_CALL_STATE);
    }


    public int getCallState() {
        return this.callState;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        super.onCallStateChanged(state, phoneNumber);
        this.callState = state;
        if (state == TelephonyManager.CALL_STATE_IDLE && this.callback != null) {
            this.callback.onResult(this.phoneNumber);
        }
    }
}
