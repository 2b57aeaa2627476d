/*
 * Debug dialog that sends fixed pairs of event code and value to MainActivity.notifyEvent, to
 * simulate blackbox, guest, lock and wait-alert states. initDialog makes this dialog the click
 * listener of every direct child of the parent layout. onClick matches the clicked view's id to
 * one or more notifyEvent calls and then dismisses the dialog. The dialog holds no state of its
 * own apart from the MainActivity it sends to.
 */
package com.peltafen.zdebug;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.peltafen.module.blackbox.BlackboxState;
import com.peltafen.sdriver.main.BlackboxStatusManager;
import com.peltafen.sdriver.main.MainActivity;

import unnamed.R;
import unnamed.BaseDialog;

public class StateManagerDialog extends BaseDialog implements View.OnClickListener {
    /**
     * The activity given to the constructor; every event is sent through it.
     */
    private MainActivity mainActivity;

    public StateManagerDialog(MainActivity activity) {
        super(activity, R.layout.zdebug_state_manager_dialog, true);
        mainActivity = activity;
    }

    @Override
    public void initDialog(Dialog dialog) {
        // Only direct children get the listener. A button nested deeper inside a child layout
        // would not be wired.
        ViewGroup p= dialog.findViewById(R.id.zdebug_state_manager_layout_parent);
        for (int i=0;i<p.getChildCount();++i){
            p.getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Event codes: 24 blackbox state, 22 guest state, 1006 camera lock state, 26 wait alert type
        if(v.getId()== R.id.zdebug_state_manager_all_state){
            BlackboxState blackboxState = BlackboxState.HW_TURN_OFF;
            mainActivity.notifyEvent(24, 0);
            BlackboxStatusManager.GuestState guestState = BlackboxStatusManager.GuestState.HAS_GUEST;
            mainActivity.notifyEvent(22, 1);
            mainActivity.notifyEvent(1006, 2);
            BlackboxStatusManager.WaitAlertType alertType = BlackboxStatusManager.WaitAlertType.FAR_VEHICLE;
            mainActivity.notifyEvent(26, 1);
            BlackboxStatusManager.WaitAlertType alertTypeByBb = BlackboxStatusManager.WaitAlertType.FAR_VEHICLE_BY_BB;
            mainActivity.notifyEvent(26, 2);
        }else if(v.getId()==R.id.zdebug_state_manager_bb_off){
            BlackboxState blackboxState = BlackboxState.HW_TURN_OFF;
            mainActivity.notifyEvent(24, 0);
        }else if(v.getId()==R.id.zdebug_state_manager_bb_on){
            BlackboxState blackboxState = BlackboxState.BLACKBOX_CONNECTED;
            mainActivity.notifyEvent(24, 2);
        }else if(v.getId()==R.id.zdebug_state_manager_bb_has_guest){
            BlackboxStatusManager.GuestState guestState = BlackboxStatusManager.GuestState.HAS_GUEST;
            mainActivity.notifyEvent(22, 1);
        }else if(v.getId()==R.id.zdebug_state_manager_bb_no_guest){
            BlackboxStatusManager.GuestState guestState = BlackboxStatusManager.GuestState.NO_GUEST;
            mainActivity.notifyEvent(22, 0);
        }else if(v.getId()==R.id.zdebug_state_manager_bb_going_to_lock){
            mainActivity.notifyEvent(1006, 1);
        }else if(v.getId()==R.id.zdebug_state_manager_bb_locked){
            mainActivity.notifyEvent(1006, 2);
        }else if(v.getId()==R.id.zdebug_state_manager_bb_unlocked){
            mainActivity.notifyEvent(1006, 0);
        }else if(v.getId()==R.id.zdebug_state_manager_far_vehicle){
            BlackboxStatusManager.WaitAlertType alertType = BlackboxStatusManager.WaitAlertType.FAR_VEHICLE;
            mainActivity.notifyEvent(26, 1);
        }else if(v.getId()==R.id.zdebug_state_manager_far_vehicle_bb){
            BlackboxStatusManager.WaitAlertType alertType = BlackboxStatusManager.WaitAlertType.FAR_VEHICLE_BY_BB;
            mainActivity.notifyEvent(26, 2);
        }else if(v.getId()==R.id.zdebug_state_manager_none_far_vehicle){
            BlackboxStatusManager.WaitAlertType alertType = BlackboxStatusManager.WaitAlertType.NONE;
            mainActivity.notifyEvent(26, 0);
        }
        // Runs after every click, including one on a child whose id matches no branch, so every
        // tap closes the dialog.
        dismissDialog();
    }
}
