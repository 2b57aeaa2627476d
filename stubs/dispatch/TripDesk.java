package stubs.dispatch;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.ByteSerializer;
import unnamed.CatchPassengerRequest;
import unnamed.CommandRequest;
import unnamed.ConfirmTripAck;
import unnamed.ConfirmTripMessage;
import unnamed.DriverCancelAck;
import unnamed.DriverGoneCommand;
import unnamed.MessageType;
import unnamed.NamedValue;
import unnamed.NewTripMessage;
import unnamed.OperatorCmdMessage;
import unnamed.RemoveBookMessage;

/**
 * STAND-IN part of the dispatch server (stubs.dispatch.DispatchStandIn), for local runs and tests
 * only: the trips it offers and holds per driver (Session.userName), and the driver's trip
 * messages (CONFIRM_TRIP, DRIVER_CANCEL, DRIVER_GONE, CATCHED_USER) answered from the trip held.
 */
public class TripDesk {
    // Trip state codes as the app numbers them (TripStateAction).
    public static final int WAIT_DRV_CONFIRM = 3;
    public static final int GOING = 5;
    public static final int DOING = 7;
    public static final int PAYMENT = 8;

    /**
     * A trip the server holds for a driver, and what the driver reported on it.
     */
    public static class HeldTrip {
        public final NewTripMessage trip;
        public volatile int state;
        public volatile String cancelReason;
        public volatile boolean driverGone;

        HeldTrip(NewTripMessage trip, int state) {
            this.trip = trip;
            this.state = state;
        }
    }

    /**
     * The trip each driver holds, by user name ("" before a login names the driver).
     */
    public static final Map<String, HeldTrip> HELD = new ConcurrentHashMap<>();

    private final DispatchStandIn standIn;

    public TripDesk(DispatchStandIn standIn) {
        this.standIn = standIn;
        standIn.handle(MessageType.CONFIRM_TRIP, this::confirm);
        standIn.handle(MessageType.DRIVER_CANCEL, this::driverCancel);
        standIn.handle(MessageType.DRIVER_GONE, this::driverGone);
        standIn.handle(MessageType.CATCHED_USER, this::caught);
    }

    static String key(DispatchStandIn.Session driver) {
        return driver.userName == null ? "" : driver.userName;
    }

    /**
     * The trip the driver holds, or null.
     */
    public static HeldTrip heldTrip(String userName) {
        return HELD.get(userName == null ? "" : userName);
    }

    private static HeldTrip held(DispatchStandIn.Session driver, String tripId) {
        HeldTrip held = HELD.get(key(driver));
        return held != null && held.trip.tripId.equals(tripId) ? held : null;
    }

    /**
     * Offers the trip to the driver and holds it until the driver answers.
     */
    public void offer(DispatchStandIn.Session driver, NewTripMessage trip) {
        HELD.put(key(driver), new HeldTrip(trip, WAIT_DRV_CONFIRM));
        standIn.send(driver, MessageType.NEW_TRIP, trip);
    }

    /**
     * The operator's command (a row of the command table) for the driver's trip.
     */
    public void command(DispatchStandIn.Session driver, int commandId, boolean enabled) {
        HeldTrip held = HELD.get(key(driver));
        OperatorCmdMessage command = new OperatorCmdMessage();
        command.bookNumber = held == null ? "" : held.trip.tripId;
        command.commandId = commandId;
        command.enabled = enabled;
        standIn.send(driver, MessageType.OPERATOR_CMD, command);
    }

    /**
     * An accept of the offer held takes the trip (SELECTED); a refusal drops it (CANCEL_SUCCESSFUL
     * for the driver's own no, NOT_SELECTED for a busy or timed-out answer), as does an answer
     * for a trip not held.
     */
    private Object confirm(DispatchStandIn.Session driver, byte[] body) {
        ConfirmTripMessage answer = ByteSerializer.deserializeInto(
                new ConfirmTripMessage.Builder().setStatus(ConfirmTripMessage.TripStatus.NONE).build(), body);
        HeldTrip held = held(driver, answer.tripCode);
        boolean plain = answer.status == ConfirmTripMessage.TripStatus.NONE.ordinal();
        ConfirmTripAck ack = new ConfirmTripAck();
        ack.message = "";
        if (held == null || held.state != WAIT_DRV_CONFIRM) {
            ack.ackCode = ConfirmTripAck.AckType.NOT_SELECTED.getCode();
        } else if (answer.manual && plain) {
            held.state = GOING;
            ack.ackCode = ConfirmTripAck.AckType.SELECTED.getCode();
        } else {
            HELD.remove(key(driver));
            ack.ackCode = (plain ? ConfirmTripAck.AckType.CANCEL_SUCCESSFUL : ConfirmTripAck.AckType.NOT_SELECTED).getCode();
        }
        return ack;
    }

    /**
     * The driver gives up the trip held on the way to the pick-up: the ack, then the trip is taken
     * off the driver (REMOVE_BOOK).
     */
    private Object driverCancel(DispatchStandIn.Session driver, byte[] body) {
        CommandRequest cancel = ByteSerializer.deserializeInto(new CommandRequest(null, 0, null), body);
        HeldTrip held = held(driver, cancel.tripId);
        if (held == null || held.state != GOING) {
            return null;
        }
        held.cancelReason = cancel.note;
        HELD.remove(key(driver));
        DriverCancelAck ack = new DriverCancelAck();
        ack.bookNumber = cancel.tripId;
        standIn.send(driver, MessageType.ACK_DRIVER_CANCEL, ack);
        RemoveBookMessage remove = new RemoveBookMessage();
        remove.bookNumber = cancel.tripId;
        remove.message = cancel.note;
        standIn.send(driver, MessageType.REMOVE_BOOK, remove);
        return null;
    }

    private Object driverGone(DispatchStandIn.Session driver, byte[] body) {
        DriverGoneCommand gone = ByteSerializer.deserializeInto(new DriverGoneCommand(null, null), body);
        HeldTrip held = held(driver, gone.tripId);
        if (held == null) {
            return null;
        }
        held.driverGone = true;
        NamedValue ack = new NamedValue();
        ack.label = gone.tripId;
        return ack;
    }

    private Object caught(DispatchStandIn.Session driver, byte[] body) {
        CatchPassengerRequest caught = ByteSerializer.deserializeInto(new CatchPassengerRequest(null, 0, null), body);
        HeldTrip held = held(driver, caught.tripId);
        if (held != null && held.state == GOING) {
            held.state = DOING;
        }
        return null;
    }
}
