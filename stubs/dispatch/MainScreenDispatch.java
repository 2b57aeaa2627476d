package stubs.dispatch;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peltafen.sdriver.general.InfoType;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.AlertSosAck;
import unnamed.ByteSerializer;
import unnamed.DriverCmdAck;
import unnamed.FieldIndex;
import unnamed.MemberState;
import unnamed.MessageType;
import unnamed.NodeMessage;
import unnamed.NotificationItem;
import unnamed.UpdateStateAck;
import unnamed.VehicleStatus;

/**
 * STAND-IN, for local runs and tests only: the main screen's part of the dispatch server. It keeps
 * the queue of drivers of each lineup node (the landmarks of the seed's sync) and what each
 * driver last reported (position, speed, ready state from its ready/busy command), and answers from
 * them: UPDATE_LINEUP_STATE with the driver's nodes, their state and place in the queue,
 * DRIVER_CMD with the command sent (one about a trip from the trip the driver holds),
 * UPDATE_STATE with the driver's state, position and lock (its mode), ALERT_SOS by recording the
 * alert. It can push a notice (SEND_NEWS), a far-vehicle state and
 * a driver's lock (ACK_UPDATE_STATE) to the connected drivers.
 */
public class MainScreenDispatch {
    /**
     * UPDATE_LINEUP_STATE as the app sends it (its TripStateStore): the driver's nodes by code.
     */
    public static class LineupRequest {
        @FieldIndex(index = 0)
        public boolean ready;
        @FieldIndex(index = 1)
        public List<LineupEntry> entries;
    }

    public static class LineupEntry {
        @FieldIndex(index = 0)
        public String code;
        @FieldIndex(index = 1)
        public int state;
        @FieldIndex(index = 2)
        public String timerJson;
    }

    /**
     * DRIVER_CMD as the app sends it: the command and its trip, the fields every form of it
     * (CommandMessage, TripCommand, AskPhoneMessage, DeviceEventMessage) begins with; what follows
     * differs by command and is not read.
     */
    public static class Command {
        @FieldIndex(index = 0)
        public int commandId;
        @FieldIndex(index = 1)
        public String tripId;
    }

    /**
     * ALERT_SOS as the app sends it (its SosRequest).
     */
    public static class SosAlert {
        @FieldIndex(index = 0)
        public AlertSosAck.RequestType type;
        @FieldIndex(index = 1)
        public String tripId;
        @FieldIndex(index = 2)
        public String userId;
    }

    // The ready/busy command (the app's TripWait_SENT_READY_BUSY_STATE_COMMAND_TYPE).
    static final int READY_BUSY_COMMAND = 9;
    // The status flag READY_RECV_TRIP (bit 12): the driver reports itself ready for trips.
    static final int READY_FLAG = 1 << 12;
    // The mode bit the app reads as the operator's lock.
    static final int OPERATOR_LOCK = 4;

    private final DispatchStandIn standIn;
    // Node code -> the drivers in its queue, in order.
    public final Map<String, List<String>> queues = new ConcurrentHashMap<>();
    // The SOS alerts received: driver and trip.
    public final List<String> alerts = new CopyOnWriteArrayList<>();
    // The locked drivers by user name: the seed's "locked" drivers, then the lock/unlock commands.
    public final Set<String> locked = ConcurrentHashMap.newKeySet();

    public MainScreenDispatch(DispatchStandIn standIn, String seedFile) throws IOException {
        this.standIn = standIn;
        try (Reader reader = new FileReader(seedFile)) {
            JsonObject seed = new Gson().fromJson(reader, JsonObject.class);
            for (JsonElement node : seed.getAsJsonObject("sync").getAsJsonArray("landmarks")) {
                queues.put(node.getAsJsonObject().get("code").getAsString(), new CopyOnWriteArrayList<>());
            }
            for (JsonElement driver : seed.getAsJsonArray("drivers")) {
                if (driver.getAsJsonObject().has("locked") && driver.getAsJsonObject().get("locked").getAsBoolean()) {
                    locked.add(driver.getAsJsonObject().get("userName").getAsString());
                }
            }
        }
        standIn.handle(MessageType.UPDATE_LINEUP_STATE, (driver, body) -> lineup(driver, ByteSerializer.deserialize(LineupRequest.class, body)));
        standIn.handle(MessageType.DRIVER_CMD, (driver, body) -> command(driver, ByteSerializer.deserialize(Command.class, body)));
        standIn.handle(MessageType.UPDATE_STATE, (driver, body) -> state(driver, ByteSerializer.deserialize(VehicleStatus.class, body)));
        standIn.handle(MessageType.ALERT_SOS, (driver, body) -> sos(driver, ByteSerializer.deserialize(SosAlert.class, body)));
    }

    private static String name(DispatchStandIn.Session driver) {
        return driver.userName != null ? driver.userName : "driver@" + System.identityHashCode(driver);
    }

    /**
     * Applies each request of the driver's nodes to the queues and answers the driver's nodes as
     * the server now holds them: ADD and JOIN put the driver at the end of the queue (added,
     * joined), KEEP holds its place (kept), LEAVE takes it out of the queue (left, still listed
     * until the driver removes it), REMOVE drops the node; a settled state is kept as sent.
     */
    @SuppressWarnings("unchecked")
    private NodeMessage lineup(DispatchStandIn.Session driver, LineupRequest request) {
        String me = name(driver);
        Map<String, Integer> held = (Map<String, Integer>) driver.state.computeIfAbsent("nodes", k -> new ConcurrentHashMap<String, Integer>());
        NodeMessage answer = new NodeMessage();
        answer.message = "";
        answer.nodes = new ArrayList<>();
        for (LineupEntry entry : request.entries) {
            List<String> queue = queues.get(entry.code);
            if (queue == null) {
                continue;
            }
            int state;
            if (MemberState.ADD.hasFlag(entry.state) || MemberState.JOIN.hasFlag(entry.state)) {
                state = (MemberState.ADD.hasFlag(entry.state) ? MemberState.ADDED : MemberState.JOINED).getMask() | MemberState.INDEX.getMask();
                if (!queue.contains(me)) {
                    queue.add(me);
                }
            } else if (MemberState.KEEP.hasFlag(entry.state)) {
                state = MemberState.KEPT.getMask() | MemberState.INDEX.getMask();
            } else if (MemberState.LEAVE.hasFlag(entry.state)) {
                state = MemberState.LEAVED.getMask();
                queue.remove(me);
            } else if (MemberState.REMOVE.hasFlag(entry.state)) {
                queue.remove(me);
                held.remove(entry.code);
                continue;
            } else {
                state = held.getOrDefault(entry.code, entry.state);
            }
            held.put(entry.code, state);
            NodeMessage.NodeInfo info = new NodeMessage.NodeInfo();
            info.code = entry.code;
            info.state = state;
            info.order = queue.indexOf(me) + 1;
            info.dependantType = NodeMessage.DependantType.NO_DEPENDANT;
            info.notification = "";
            info.timerJson = entry.timerJson;
            answer.nodes.add(info);
        }
        return answer;
    }

    /**
     * Carries out the driver's command: the ready/busy command asks for the state other than the
     * one the driver last reported (busy when it reports itself ready, else ready), and the driver
     * then holds it; a locked driver's ready is refused. A command about a trip is taken for the
     * trip the driver holds and refused for any other.
     */
    private DriverCmdAck command(DispatchStandIn.Session driver, Command command) {
        DriverCmdAck ack = new DriverCmdAck();
        ack.commandId = command.commandId;
        ack.success = true;
        if (command.commandId == READY_BUSY_COMMAND) {
            boolean ready = ((Integer) driver.state.getOrDefault("stateFlags", 0) & READY_FLAG) == 0;
            ack.success = !ready || !locked.contains(name(driver));
            if (ack.success) {
                driver.state.put("ready", ready);
            }
        } else if (command.tripId != null && !command.tripId.isEmpty()) {
            DispatchStandIn.CurrentTrip held = standIn.trips.get(name(driver));
            ack.success = held != null && held.trip.tripId.equals(command.tripId);
        }
        return ack;
    }

    /**
     * Keeps the driver's reported position and state and answers them back with the server's
     * time and the far-vehicle state it holds for the driver.
     */
    private UpdateStateAck state(DispatchStandIn.Session driver, VehicleStatus status) {
        driver.state.put("location", status.location);
        driver.state.put("speed", status.speed);
        driver.state.put("stateFlags", status.stateFlags);
        return stateAck(driver);
    }

    private UpdateStateAck stateAck(DispatchStandIn.Session driver) {
        UpdateStateAck ack = new UpdateStateAck();
        LatLng location = (LatLng) driver.state.getOrDefault("location", new LatLng(0, 0));
        // The far-vehicle verdict: the state itself, and flag 8 of the flags.
        ack.state = (Integer) driver.state.getOrDefault("far", 0);
        ack.flags = ack.state != 0 ? 8 : 0;
        ack.mode = locked.contains(name(driver)) ? OPERATOR_LOCK : 0;
        ack.accepted = Boolean.TRUE.equals(driver.state.get("ready"));
        ack.bookId = "";
        ack.locationStatus = location.latitude == 0 && location.longitude == 0 ? 0 : 1;
        ack.latitude = location.latitude;
        ack.longitude = location.longitude;
        ack.location = location;
        ack.speed = Math.round((Float) driver.state.getOrDefault("speed", 0f));
        ack.time = standIn.serverClock() / 1000L;
        return ack;
    }

    private AlertSosAck sos(DispatchStandIn.Session driver, SosAlert alert) {
        alerts.add(name(driver) + " " + alert.type + " " + alert.tripId);
        AlertSosAck ack = new AlertSosAck();
        ack.type = alert.type;
        return ack;
    }

    /**
     * Sends a notice to every connected driver.
     */
    public void pushNotice(String title, String message) {
        NotificationItem notice = new NotificationItem();
        notice.title = title;
        notice.message = message;
        notice.link = "";
        notice.source = InfoType.NOTICE;
        standIn.push(MessageType.SEND_NEWS, notice);
    }

    /**
     * Locks or unlocks the driver and sends its state (the lock as its mode) to each of its links.
     */
    public void lock(String userName, boolean lock) {
        if (lock) {
            locked.add(userName);
        } else {
            locked.remove(userName);
        }
        for (DispatchStandIn.Session driver : standIn.getDrivers()) {
            if (userName.equals(driver.userName)) {
                standIn.send(driver, MessageType.ACK_UPDATE_STATE, stateAck(driver));
            }
        }
    }

    /**
     * Holds the far-vehicle state for every connected driver and sends each its state.
     */
    public void pushFarVehicleState(int far) {
        for (DispatchStandIn.Session driver : standIn.getDrivers()) {
            driver.state.put("far", far);
            standIn.send(driver, MessageType.ACK_UPDATE_STATE, stateAck(driver));
        }
    }
}
