/*
 * Builds a debug screen where a tester sets up a fake update-state acknowledgement (guest flag,
 * wait alert type, control state, location and time) and the far-vehicle settings. beforeInit
 * loads or creates the shared FarVehicleTestState and the saved config. initViews reads the fields
 * that beforeInit sets, so beforeInit must run first. Clicks only change in-memory values. The
 * start button saves the config, stores the state object on the activity and resets the main
 * screen. From then on the inner handler replaces each incoming acknowledgement with the test
 * state, keeping only the received control and sub state.
 */
package com.peltafen.zdebug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.model.parcelable.Address;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.MainMessageHandler;
import com.peltafen.sdriver.search.SearchAddressActivity;
import com.peltafen.sdriver.search.SearchDirection;
import com.peltafen.widget.FromAddressLayout;
import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;

import unnamed.AppContext;
import unnamed.AppFlavor;
import unnamed.AppSettings;
import unnamed.CommonUtils2;
import unnamed.Packet;
import unnamed.R;
import unnamed.SessionPrefs;
import unnamed.BitOps;
import unnamed.UpdateStateAck;

public class FarVehicleTestFragment extends BaseFragment implements View.OnClickListener, BackPressListener {
    public FarVehicleTestFragment peerFragment;
    protected MainActivity activity;
    protected FromAddressLayout destinationLayout;
    protected FromAddressLayout timeLayout;
    /**
     * Loaded from AppSettings in beforeInit and changed in place by the radios and the checkbox;
     * it is written back only when start is pressed.
     */
    public AppSettings.FarVehicleConfig farCarConfig;
    /**
     * Request code passed to startActivityForResult; onActivityResult checks for it to recognise
     * the address search result.
     */
    private static final int REQUEST_SEARCH_ADDRESS = 100;
    private AppCompatEditText timeInput;
    private Calendar calendar;
    private UpdateStateAck state;
    /**
     * Once stored on the activity, this object is found again on the next visit, so its state and
     * address are what the controls show; the state field above points to its ack.
     */
    private FarVehicleTestState sharedState;

    public static FarVehicleTestFragment newInstance() {
        FarVehicleTestFragment fragment = new FarVehicleTestFragment();
        Bundle args = createArguments(-1,
                R.string.zdebug_Test_far_vehicle,
                R.layout.zdebug_ack_update_state,
                -1, true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void afterViewInit(View view) {
        super.afterViewInit(view);
    }

    @Override
    public void initViews(View view) {
        // guest state: 0 = NO_GUEST, 1 = HAS_GUEST
        RadioButton no_guest = view.findViewById(R.id.zdebug_update_ack_status_no_guest);
        // Each radio pair is set from one value, and the "no" option is checked for any value
        // other than 1. So exactly one radio of the pair starts checked, even for an unexpected
        // value such as 2.
        no_guest.setChecked(state.guestState != 1);
        no_guest.setOnClickListener(this);
        RadioButton co_guest = view.findViewById(R.id.zdebug_update_ack_status_guest);
        co_guest.setChecked(state.guestState == 1);
        co_guest.setOnClickListener(this);
        // wait alert type: 0 = NONE, 1 = FAR_VEHICLE
        RadioButton no_far_server = view.findViewById(R.id.zdebug_update_ack_status_no_far_server);
        no_far_server.setChecked(state.waitAlertType != 1);
        no_far_server.setOnClickListener(this);
        RadioButton far_server = view.findViewById(R.id.zdebug_update_ack_status_far_server);
        far_server.setChecked(state.waitAlertType == 1);
        far_server.setOnClickListener(this);
        destinationLayout = view.findViewById(R.id.zdebug_update_ack_status_bb_location);
        destinationLayout.locationText.setText("Chọn vị trí hộp đen");
        // sharedState.address is never null here because beforeInit fills in a default; an empty
        // address text shows a placeholder instead of a blank row.
        destinationLayout.setAddress(sharedState.address.address.isEmpty() ? "chọn vị trí" : sharedState.address.address);
        destinationLayout.nameText.setTextValue("Vị trí hộp đen");
        destinationLayout.setOnClickListener(v -> {
            // Opens the search screen with the current address filled in; onActivityResult updates
            // this row with the chosen address.
            openAddressSearch(SearchDirection.TO, sharedState.address);
        });
        timeLayout = view.findViewById(R.id.zdebug_update_ack_status_bb_time);
        timeLayout.locationText.setText("Thời gian hiện tại");
        timeLayout.setAddress(CommonUtils2.formatDateTimeSeconds(calendar.getTimeInMillis()));
        timeLayout.nameText.setTextValue("Thời gian hộp đen");
        timeLayout.setIconAndTint(R.drawable.ic_alarm, R.color.primary_color);
        timeLayout.setOnClickListener(v -> {
            refreshTime();
        });
        // control state: 0 = ready, flags 1 = go to lock, 2 = auto lock, 4 = manual lock
        RadioButton state_ready = view.findViewById(R.id.zdebug_update_ack_status_state);
        // Ready is checked only for exactly 0, while each lock option is tested with
        // BitOps.hasFlag; onClick stores exactly one of 0, 1, 2 or 4.
        state_ready.setChecked(state.controlState == 0);
        state_ready.setOnClickListener(this);
        RadioButton state_goto_lock = view.findViewById(R.id.zdebug_update_ack_status_state_go_to_lock);
        state_goto_lock.setChecked(BitOps.hasFlag(state.controlState, 1));
        state_goto_lock.setOnClickListener(this);
        RadioButton state_auto_lock = view.findViewById(R.id.zdebug_update_ack_status_state_auto_lock);
        state_auto_lock.setChecked(BitOps.hasFlag(state.controlState, 2));
        state_auto_lock.setOnClickListener(this);
        RadioButton state_manual_lock = view.findViewById(R.id.zdebug_update_ack_status_state_manual_lock);
        state_manual_lock.setChecked(BitOps.hasFlag(state.controlState, 4));
        state_manual_lock.setOnClickListener(this);
        // far vehicle mode: 0 = none, 1 = server, 2 = client, 3 = bluetooth
        RadioButton far_car_none = view.findViewById(R.id.zdebug_update_ack_status_config_far_car_no);
        far_car_none.setChecked(farCarConfig.mode == 0);
        far_car_none.setOnClickListener(this);
        RadioButton far_car_server = view.findViewById(R.id.zdebug_update_ack_status_config_far_car_server);
        far_car_server.setChecked(farCarConfig.mode == 1);
        far_car_server.setOnClickListener(this);
        RadioButton far_car_client = view.findViewById(R.id.zdebug_update_ack_status_config_far_car_client);
        far_car_client.setChecked(farCarConfig.mode == 2);
        far_car_client.setOnClickListener(this);
        RadioButton far_car_bluetooth = view.findViewById(R.id.zdebug_update_ack_status_config_far_car_bluetooth);
        far_car_bluetooth.setChecked(farCarConfig.mode == 3);
        far_car_bluetooth.setOnClickListener(this);
        AppCompatCheckBox busyCheck = view.findViewById(R.id.zdebug_update_ack_status_state_busy);
        busyCheck.setChecked(farCarConfig.busy);
        busyCheck.setOnClickListener(this);
        timeInput = view.findViewById(R.id.zdebug_update_ack_status_config_time_toward);
        timeInput.setText("" + farCarConfig.waitTime);
        View startBtn = view.findViewById(R.id.zdebug_update_ack_start);
        startBtn.setOnClickListener(this);
    }

    @Override
    public void beforeInit(View view) {
        super.beforeInit(view);
        activity = (MainActivity) getActivity();
        setTitle("Test xa xe, có khách");
        // Reusing an existing FarVehicleTestState keeps the earlier guest, alert, lock and address
        // choices. A new one starts with a fresh UpdateStateAck and a null address.
        if (activity.getDriverInfo() instanceof FarVehicleTestState) {
            sharedState = (FarVehicleTestState) activity.getDriverInfo();
        } else {
            sharedState = new FarVehicleTestState(activity);
        }
        state = sharedState.state;
        calendar = Calendar.getInstance();
        // The clock value goes through SessionPrefs.toServerTime and is then divided by 1000 to
        // get whole seconds, dropping the remainder; for example, 12,345 ms becomes 12.
        state.time = SessionPrefs.toServerTime(calendar.getTimeInMillis()) / 1000;
        // Only a fresh state has no address. It gets a fixed default, but the ack location comes
        // from the device's current location, not from that default, until start replaces it.
        if (sharedState.address == null) {
            sharedState.address = new Address(new LatLng(21.055127, 105.83629));
            sharedState.address.address = "Chùa Trấn Quốc";
            state.location = AppContext.getInstance().currentLocation;
        } else {
            state.location = sharedState.address.location;
        }
        farCarConfig = AppSettings.getFarVehicleConfig();
    }

    public void openAddressSearch(SearchDirection direction, Address address) {
        Intent i = new Intent(activity, SearchAddressActivity.class);
        i.putExtra("APP_TYPE", AppFlavor.CAR.getId());
        i.putExtra("SOURCE_SEARCH", direction);
        i.putExtra("SEARCH_CURRENT_ADDRESS", address);
        boolean is_auto_search = AppSettings.getBoolean("AUTO_SEARCH_TYPE");
        i.putExtra("AUTO_SEARCH_TYPE", is_auto_search);
        activity.startActivityForResult(i, REQUEST_SEARCH_ADDRESS);
    }

    public void refreshTime() {
        // A new calendar is taken so that the shown time and state.time come from the same clock
        // reading.
        calendar = Calendar.getInstance();
        state.time = SessionPrefs.toServerTime(calendar.getTimeInMillis()) / 1000;
        timeLayout.setAddress(CommonUtils2.formatDateTimeSeconds(calendar.getTimeInMillis()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code or no data are ignored, and so is a result without an
        // EXTRA_DATA address; the earlier selection then stays.
        if (requestCode == REQUEST_SEARCH_ADDRESS && data != null) {
            Address address = (Address) data.getParcelableExtra("EXTRA_DATA");
            if (address != null) {
                // The ack location, the remembered address and the row label are updated together
                // so they stay in step.
                state.location = address.location;
                sharedState.address = address;
                destinationLayout.setAddress(address.address);
            }
        }
    }

    @Override
    public void onBackPressed() {
        activity.replaceFragment(DebugFragment.newInstance());
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.zdebug_update_ack_start) {
            try {
                // parseInt throws on an empty or non-numeric field, and the catch below absorbs
                // it; the field is read only here.
                farCarConfig.waitTime = Integer.parseInt(timeInput.getText().toString());
            } catch (Exception ex) {
                // not a number: the previous value stays
            }
            // Overrides the device location set in beforeInit, so the ack carries the selected
            // address.
            state.location = sharedState.address.location;
            AppSettings.putConfig("FAR_VEHICLE_CONFIG", farCarConfig);
            // Stores sharedState where beforeInit looks for it, so returning to this screen reuses
            // these choices.
            activity.setDriverInfo(sharedState);
            activity.resetMain();
        } else if (id == R.id.ManualTripFragment_back_btn) {
            onBackPressed();
        } else if (id == R.id.zdebug_update_ack_status_no_guest) {
            // This and the following branches only change the in-memory objects; nothing is saved
            // until start.
            state.guestState = (byte) 0;
        } else if (id == R.id.zdebug_update_ack_status_guest) {
            state.guestState = (byte) 1;
        } else if (id == R.id.zdebug_update_ack_status_no_far_server) {
            state.waitAlertType = (byte) 0;
        } else if (id == R.id.zdebug_update_ack_status_far_server) {
            state.waitAlertType = (byte) 1;
        } else if (id == R.id.zdebug_update_ack_status_state) {
            state.controlState = 0;
        } else if (id == R.id.zdebug_update_ack_status_state_go_to_lock) {
            state.controlState = 1;
        } else if (id == R.id.zdebug_update_ack_status_state_auto_lock) {
            state.controlState = 2;
        } else if (id == R.id.zdebug_update_ack_status_state_manual_lock) {
            state.controlState = 4;
        } else if (id == R.id.zdebug_update_ack_status_config_far_car_no) {
            farCarConfig.mode = 0;
        } else if (id == R.id.zdebug_update_ack_status_config_far_car_server) {
            farCarConfig.mode = 1;
        } else if (id == R.id.zdebug_update_ack_status_config_far_car_client) {
            farCarConfig.mode = 2;
        } else if (id == R.id.zdebug_update_ack_status_config_far_car_bluetooth) {
            farCarConfig.mode = 3;
        } else if (id == R.id.zdebug_update_ack_status_state_busy) {
            AppCompatCheckBox busyCheck = (AppCompatCheckBox) v;
            // By the time the click listener runs, the checkbox has already toggled, so isChecked
            // returns the new value.
            farCarConfig.busy = busyCheck.isChecked();
        }
    }

    /**
     * Non-static inner class that acts as the activity's message handler and holds the test ack
     * and its address.
     */
    private class FarVehicleTestState extends MainMessageHandler {
        private UpdateStateAck state = new UpdateStateAck();
        private Address address;

        public FarVehicleTestState(MainActivity activity) {
            super(activity);
        }

        // replaces the received state with the test state, taking over only the control and sub state
        @Override
        public void onAckUpdateState(Packet response) {
            // Assumes the raw message is an UpdateStateAck; any other type throws
            // ClassCastException.
            UpdateStateAck receivedAck = (UpdateStateAck) response.getRawMessage();
            // Each ack overwrites the control state chosen with the radios, while guest, alert,
            // time and location stay as set on this screen.
            state.controlState = receivedAck.controlState;
            state.subState = receivedAck.subState;
            // The same test object is passed on for every ack, so the base handler sees these
            // values instead of the received ones.
            response.setRawMessage(state);
            super.onAckUpdateState(response);
        }
    }
}
