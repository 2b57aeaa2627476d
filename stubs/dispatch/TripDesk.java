package stubs.dispatch;

import unnamed.ByteSerializer;
import unnamed.CatchPassengerRequest;
import unnamed.ColumnBinding;
import unnamed.CommandRequest;
import unnamed.ConfigEntry;
import unnamed.ConfirmTripAck;
import unnamed.ConfirmTripMessage;
import unnamed.DriverCancelAck;
import unnamed.DriverGoneCommand;
import unnamed.DriverInitTrip;
import unnamed.DriverTripMessage;
import unnamed.FinishRequest;
import unnamed.InviteAck;
import unnamed.InviteMessage;
import unnamed.MessageType;
import unnamed.MissTripBooking;
import unnamed.NamedValue;
import unnamed.NewTripMessage;
import unnamed.OperatorCmdMessage;
import unnamed.RemoveBookMessage;
import unnamed.SimpleResult;
import unnamed.UpdateContractMoneyAck;
import unnamed.UpdateContractMoneyRequest;

/**
 * STAND-IN part of the dispatch server (stubs.dispatch.DispatchStandIn), for local runs and tests
 * only: it offers trips and keeps each driver's trip in the stand-in's trips (by
 * Session.userName, which the relogin answers from), and answers the driver's trip messages
 * (CONFIRM_TRIP, DRIVER_CANCEL, DRIVER_GONE, CATCHED_USER, DONE, UPDATE_CONTRACT_MONEY, MISS_TRIP,
 * INVITE) from the trip kept (the price agreed is kept with it); a trip the driver creates
 * (DRIVER_INIT_TRIP) is kept from then on. A finish taken (DONE) keeps the trip among the
 * stand-in's finished trips, and the driver's ACK_CONFIRM_DONE ends it as the driver's trip. What
 * the driver reported is kept in Session.state ("cancelReason", "driverGone", "done").
 */
public class TripDesk {
    // Trip state codes as the app numbers them (TripStateAction).
    public static final int WAIT_DRV_CONFIRM = 3;
    public static final int GOING = 5;
    public static final int DOING = 7;
    public static final int PAYMENT = 8;

    private final DispatchStandIn standIn;

    public TripDesk(DispatchStandIn standIn) {
        this.standIn = standIn;
        standIn.handle(MessageType.CONFIRM_TRIP, this::confirm);
        standIn.handle(MessageType.DRIVER_CANCEL, this::driverCancel);
        standIn.handle(MessageType.DRIVER_GONE, this::driverGone);
        standIn.handle(MessageType.CATCHED_USER, this::caught);
        standIn.handle(MessageType.DONE, this::done);
        standIn.handle(MessageType.DRIVER_INIT_TRIP, this::initTrip);
        standIn.handle(MessageType.UPDATE_CONTRACT_MONEY, this::contractMoney);
        standIn.handle(MessageType.MISS_TRIP, this::missTrip);
        standIn.handle(MessageType.INVITE, this::invite);
        standIn.handle(MessageType.ACK_CONFIRM_DONE, this::confirmDone);
    }

    private static String key(DispatchStandIn.Session driver) {
        return driver.userName == null ? "" : driver.userName;
    }

    /**
     * The driver's trip when it is the one named, else null.
     */
    private DispatchStandIn.CurrentTrip held(DispatchStandIn.Session driver, String tripId) {
        DispatchStandIn.CurrentTrip held = standIn.trips.get(key(driver));
        return held != null && held.trip.tripId.equals(tripId) ? held : null;
    }

    /**
     * Offers the trip to the driver and keeps it until the driver answers.
     */
    public void offer(DispatchStandIn.Session driver, NewTripMessage trip) {
        standIn.trips.put(key(driver), new DispatchStandIn.CurrentTrip(trip, WAIT_DRV_CONFIRM));
        standIn.send(driver, MessageType.NEW_TRIP, trip);
    }

    /**
     * The operator's command (a row of the command table) for the driver's trip.
     */
    public void command(DispatchStandIn.Session driver, int commandId, boolean enabled) {
        DispatchStandIn.CurrentTrip held = standIn.trips.get(key(driver));
        OperatorCmdMessage command = new OperatorCmdMessage();
        command.bookNumber = held == null ? "" : held.trip.tripId;
        command.commandId = commandId;
        command.enabled = enabled;
        standIn.send(driver, MessageType.OPERATOR_CMD, command);
    }

    /**
     * An accept of the offer kept takes the trip (SELECTED); a refusal drops it (CANCEL_SUCCESSFUL
     * for the driver's own no, NOT_SELECTED for a busy or timed-out answer), as does an answer
     * for a trip not offered.
     */
    private Object confirm(DispatchStandIn.Session driver, byte[] body) {
        ConfirmTripMessage answer = ByteSerializer.deserializeInto(
                new ConfirmTripMessage.Builder().setStatus(ConfirmTripMessage.TripStatus.NONE).build(), body);
        DispatchStandIn.CurrentTrip held = held(driver, answer.tripCode);
        boolean plain = answer.status == ConfirmTripMessage.TripStatus.NONE.ordinal();
        ConfirmTripAck ack = new ConfirmTripAck();
        ack.message = "";
        if (held == null || held.state != WAIT_DRV_CONFIRM) {
            ack.ackCode = ConfirmTripAck.AckType.NOT_SELECTED.getCode();
        } else if (answer.manual && plain) {
            held.state = GOING;
            ack.ackCode = ConfirmTripAck.AckType.SELECTED.getCode();
        } else {
            standIn.trips.remove(key(driver));
            ack.ackCode = (plain ? ConfirmTripAck.AckType.CANCEL_SUCCESSFUL : ConfirmTripAck.AckType.NOT_SELECTED).getCode();
        }
        return ack;
    }

    /**
     * The driver gives up the trip on the way to the pick-up: the ack, then the trip is taken off
     * the driver (REMOVE_BOOK).
     */
    private Object driverCancel(DispatchStandIn.Session driver, byte[] body) {
        CommandRequest cancel = ByteSerializer.deserializeInto(new CommandRequest(null, 0, null), body);
        DispatchStandIn.CurrentTrip held = held(driver, cancel.tripId);
        if (held == null || held.state != GOING) {
            return null;
        }
        driver.state.put("cancelReason", cancel.note);
        standIn.trips.remove(key(driver));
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
        if (held(driver, gone.tripId) == null) {
            return null;
        }
        driver.state.put("driverGone", gone.tripId);
        NamedValue ack = new NamedValue();
        ack.label = gone.tripId;
        return ack;
    }

    private Object caught(DispatchStandIn.Session driver, byte[] body) {
        CatchPassengerRequest caught = ByteSerializer.deserializeInto(new CatchPassengerRequest(null, 0, null), body);
        DispatchStandIn.CurrentTrip held = held(driver, caught.tripId);
        if (held != null && held.state == GOING) {
            held.state = DOING;
        }
        return null;
    }

    /**
     * The finish of the trip with the passenger on board is taken (CONFIRM_DONE active) and the
     * trip waits for its payment; any other finish is refused.
     */
    private Object done(DispatchStandIn.Session driver, byte[] body) {
        FinishRequest done = ByteSerializer.deserializeInto(new FinishRequest(null, null), body);
        DispatchStandIn.CurrentTrip held = held(driver, done.tripId);
        ColumnBinding ack = new ColumnBinding();
        ack.name = done.tripId;
        ack.active = held != null && held.state == DOING;
        if (ack.active) {
            held.state = PAYMENT;
            held.done = done;
            driver.state.put("done", done);
            DispatchStandIn.finished(held);
        }
        standIn.send(driver, MessageType.CONFIRM_DONE, ack);
        return null;
    }

    /**
     * The driver took the finish of the trip held (ACK_CONFIRM_DONE): the trip ends as the driver's
     * current one (it stays known among the finished trips).
     */
    private Object confirmDone(DispatchStandIn.Session driver, byte[] body) {
        DriverTripMessage taken = ByteSerializer.deserializeInto(new DriverTripMessage(null, null), body);
        DispatchStandIn.CurrentTrip held = held(driver, taken.tripId);
        if (held != null && held.state == PAYMENT) {
            standIn.trips.remove(key(driver));
        }
        return null;
    }

    /**
     * A trip the driver creates: kept with the passenger on board when it has a pick-up, refused
     * without one.
     */
    private Object initTrip(DispatchStandIn.Session driver, byte[] body) {
        DriverInitTrip request = ByteSerializer.deserialize(DriverInitTrip.class, body);
        ConfigEntry ack = new ConfigEntry();
        ack.enabled = request.hasOrigin();
        ack.label = ack.enabled ? "" : "No pick-up";
        if (ack.enabled) {
            NewTripMessage trip = new NewTripMessage();
            // The app sends its own id of the new trip in driverPhone.
            trip.tripId = request.driverPhone;
            trip.fromAddress = request.pickup;
            trip.toAddress = request.dropoff;
            standIn.trips.put(key(driver), new DispatchStandIn.CurrentTrip(trip, DOING));
        }
        return ack;
    }

    /**
     * The destination and price the driver agreed for the trip kept, which then runs at that fixed
     * price; refused for a trip not kept.
     */
    private Object contractMoney(DispatchStandIn.Session driver, byte[] body) {
        UpdateContractMoneyRequest request = ByteSerializer.deserialize(UpdateContractMoneyRequest.class, body);
        DispatchStandIn.CurrentTrip held = held(driver, request.tripId);
        UpdateContractMoneyAck ack = new UpdateContractMoneyAck();
        ack.success = held != null;
        if (ack.success) {
            held.trip.toAddress = request.toAddress;
            held.trip.price = request.price;
        }
        return ack;
    }

    /**
     * The driver reports a wrong trip (MISS_TRIP): the miss of the trip kept is taken, its id as the
     * answer's detail (the trip is dropped when the driver's company finishes it on a miss); a
     * trip not kept is refused.
     */
    private Object missTrip(DispatchStandIn.Session driver, byte[] body) {
        MissTripBooking miss = ByteSerializer.deserializeInto(new MissTripBooking(null, null), body);
        SimpleResult ack = new SimpleResult();
        ack.success = held(driver, miss.tripId) != null;
        ack.message = ack.success ? "" : "Trip " + miss.tripId + " is not held";
        ack.detail = ack.success ? miss.tripId : "";
        if (ack.success && miss.finishBookWhenMiss) {
            standIn.trips.remove(key(driver));
        }
        return ack;
    }

    /**
     * The driver asks the operator to invite the passenger of the trip kept (the ack names it); a
     * trip not kept is refused.
     */
    private Object invite(DispatchStandIn.Session driver, byte[] body) {
        InviteMessage invite = ByteSerializer.deserializeInto(new InviteMessage(null, null), body);
        InviteAck ack = new InviteAck();
        ack.active = held(driver, invite.tripId) != null;
        ack.label = ack.active ? invite.tripId : "";
        ack.detail = "";
        return ack;
    }
}
