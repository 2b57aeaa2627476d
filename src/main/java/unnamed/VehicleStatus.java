/*
 * State report message of type UPDATE_STATE carrying position, GPS quality, a packed stateFlags
 * word and current trip details. update copies location data from AppContext, rebuilds stateFlags
 * from scratch in updateVehicleState, then refreshes the trip figures. applyConfig separately
 * copies trip identifiers from a DriveRecord. Each flag is written through setStateInt or
 * setStateBool, which pack a VehicleStateField slot into stateFlags via BitOps; logVehicleState
 * reads the slots back for debugging.
 */
package unnamed;

import com.peltafen.base.net.NetBroadcastReceiver;
import com.peltafen.sdriver.main.BlackboxStatusManager;
import com.peltafen.sdriver.main.common.FarVehicleChecker;
import com.google.android.gms.maps.model.LatLng;

public class VehicleStatus extends  BaseMessage {
    @java.lang.Override
    public MessageType getType() {
        return MessageType.UPDATE_STATE;
    }
    /**
     * Each constant names a slot in stateFlags by offset and length. The slots do not overlap and
     * end before 31, and offsets 2 and 16 are unused. A constant given only an offset has length
     * 1.
     */
    public enum VehicleStateField implements FieldSpec {
        CAUGHT_USER(0,2),
        GPS_OFF(3),
        UNIT_SOURCE( 4,4),
        BB_LOCAL_GUEST (8,2 ),
        READY_WORK(10),
        FAR_VEHICLE(11),
        READY_RECV_TRIP(12),
        GOING(13),
        RECV_CITY(14,1),
        AIRPORT_VEHICLE_TYPE(15,1),
        LOGOUT(17),
        BB_GUEST(18,2 ),
        BB_LOCAL_CONNECTION( 20,3),
        NETWORK_TYPE( 23,  2),
        LOCATION_SOURCE(25),
        IS_MONEY_LOCATION(26),
        CALC_MONEY_TYPE( 27,4);
        public int offset;
        public int length = 1;

        VehicleStateField(int offset){
            this(offset,1);
        }
        VehicleStateField(int offset,int length){
            this.offset = offset;
            this.length = length;
        }

        @Override
        public int getLength() {
            return length;
        }

        @Override
        public int getOffset() {
            return offset;
        }
    }
    @FieldIndex(index = 1)
    public short altitude = 0;

    @FieldIndex()
    public LatLng location = new LatLng(0,0);

    @FieldIndex(index = 2)
    public short gpsAccuracy = 0;

    @FieldIndex(index = 3)
    public int stateFlags = 0;

    /**
     * Defaults to the ordinal of LocationProvider.MOBILE until update overwrites it.
     */
    @FieldIndex(index = 4)
    public byte locationSource = (byte) LocationProvider.MOBILE.ordinal();


    @FieldIndex(index = 5)
    public String address;
    @FieldIndex(index = 6)
    public float distance;
    @FieldIndex(index = 7)
    public float heading;


    @FieldIndex(index = 8)
    public float speed;

    @FieldIndex(index = 9)
    public float accuracy;




    @FieldIndex(index = 10)
    public int vehicleId;

    @FieldIndex(index = 11)
    public short tripStatus;

    @FieldIndex(index = 12)
    public byte tripType;

    @FieldIndex(index = 13)
    public int tripId;


    private void clearTripInfo() {
        address = null;
        distance = 0;
        speed = 0;
        accuracy = 0;
        heading = 0;
    }

    public void logVehicleState(int state){
        // Logs the raw word, then each slot's value as decoded by BitOps.readField.
        VehicleStateField vehicleStateField[] = VehicleStateField.values();
        LogHelper.logDebug("logVehicleState " + "Trạng thái hiện tại: " + state);
        for(VehicleStateField field: vehicleStateField ) {
            LogHelper.logDebug(field +
                    " == " + BitOps.readField(field,state));
        }
    }

    /**
     * appContext and user must be non-null because both branches read them; trip may be null.
     */
    private synchronized void updateVehicleState(AppContext appContext,Trip trip, User user){
        // Starts from zero so that slots not written in the chosen branch read as 0, for example
        // FAR_VEHICLE while a trip exists.
        stateFlags = 0;
        int blackboxGuestState = BlackboxStatusManager.getBlackboxGuest();
        if (trip != null) {
            // CAUGHT_USER is two wide, so 3 fills both positions and 0 clears them.
            setStateInt(VehicleStateField.CAUGHT_USER, trip.isCaughtUser() ? 3 : 0);
            setStateBool(VehicleStateField.READY_RECV_TRIP, false);
            setStateBool(VehicleStateField.GOING, trip.isGoing());
            setStateInt(VehicleStateField.UNIT_SOURCE,trip.unitSource.ordinal());
            if(trip.getTripMeter() != null) {
                setStateInt(VehicleStateField.CALC_MONEY_TYPE, trip.getTripMeter().getCalcMoneyType().ordinal()); //calc mony type
            }

        } else {
            // With no trip, the vehicle is ready to receive one only if the user is verified and
            // active and the black box does not report HAS_GUEST.
            boolean hasGest = user.verified && user.active && (blackboxGuestState != BlackboxStatusManager.GuestState.HAS_GUEST.ordinal());
            setStateBool(VehicleStateField.READY_RECV_TRIP, hasGest);
            boolean isFarVehicle = FarVehicleChecker.isBusy();
            setStateBool(VehicleStateField.FAR_VEHICLE, isFarVehicle);

        }

        setStateBool(VehicleStateField.READY_WORK,user.verified);
        setStateBool(VehicleStateField.RECV_CITY,user.isRecvCity);
        setStateBool(VehicleStateField.AIRPORT_VEHICLE_TYPE,user.flagged);
        // GPS counts as off when the accuracy level is below 3.
        setStateBool(VehicleStateField.GPS_OFF, appContext.getGpsAccuracy() < 3);
        setStateBool(VehicleStateField.LOGOUT, user.muted);
        setStateInt(VehicleStateField.BB_LOCAL_GUEST,BlackboxStatusManager.getDriverGuest());
        setStateInt(VehicleStateField.BB_GUEST,blackboxGuestState);
        setStateInt(VehicleStateField.BB_LOCAL_CONNECTION,BlackboxStatusManager.getHardwareState());
        // An UNKNOW network type is reported as GSM.
        setStateInt(VehicleStateField.NETWORK_TYPE, appContext.lastNetworkType == NetBroadcastReceiver.NetworkType.UNKNOW ? NetBroadcastReceiver.NetworkType.GSM.ordinal() : appContext.lastNetworkType.ordinal());
        setStateInt(VehicleStateField.LOCATION_SOURCE, appContext.locationSource);
        setStateBool(VehicleStateField.IS_MONEY_LOCATION,appContext.isMoneyLocation);
    }

    public void setStateInt(VehicleStateField field, int value) {
        stateFlags = BitOps.setStateField(field, stateFlags, value);
    }

    public void setStateBool(VehicleStateField field, boolean value){
        stateFlags = BitOps.setStateFlag(field, stateFlags, value);
    }

    public void applyConfig(DriveRecord config) {
        tripType = config.tripType;
        vehicleId = config.vehicleId;
        tripStatus  = config.tripStatus;
        tripId = config.tripId;
    }

    public void update(AppContext appContext, Trip trip, User user) {
        location = appContext.currentLocation;
        gpsAccuracy = (short) appContext.getGpsAccuracy();
        altitude = (short) appContext.getAltitude();
        locationSource = (byte) appContext.locationSource;
        // Flags are rebuilt before the trip info, and both read the same trip.
        updateVehicleState(appContext,trip, user);
        updateTripInfo(trip);
    }

    public void updateTripInfo(Trip trip) {
        if (trip != null) {
            // Without a new address, the previous one is kept.
            if (trip.hasAddress()) {
                address = trip.address;
            }
            // Meter values change only for a caught user with a meter; otherwise earlier values
            // stay. Distance adds base and extra distance, so 2.5 plus 0.4 gives 2.9.
            if (trip.isCaughtUser() && trip.getTripMeter() != null) {
                speed = trip.getTripMeter().getSpeed();
                distance = trip.getTripMeter().getBaseDistance() + trip.getTripMeter().getExtraDistance();
                heading = trip.getTripMeter().getHeading();
                accuracy = trip.getTripMeter().getAccuracy();
            }
        } else {
            // Clears only the address and meter values. tripId, vehicleId and the other
            // identifiers set by applyConfig remain.
            clearTripInfo();
        }
    }

}
