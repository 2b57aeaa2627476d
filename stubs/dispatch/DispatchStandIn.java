package stubs.dispatch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.peltafen.model.parcelable.ReloginModel;

import unnamed.ByteSerializer;
import unnamed.ByteUtils;
import unnamed.LoginAck;
import unnamed.LoginRequest;
import unnamed.LogoutAck;
import unnamed.MessageType;
import unnamed.NewTripMessage;
import unnamed.OperatorCancelMessage;
import unnamed.Packet;
import unnamed.PacketStreamParser;
import unnamed.BaseConverter;
import unnamed.ReloginAck;
import unnamed.ReloginRequest;
import unnamed.ReloginStatus;
import unnamed.ValueStream;
import unnamed.SessionCipher;

/**
 * STAND-IN for the company's dispatch server, for local runs and tests only. It listens on
 * 127.0.0.1 (port from the first argument or the dispatch.port property, 0 picks a free one),
 * speaks the app's own frame format (unnamed.Packet) and stamps each frame with its clock (the
 * company's local time, UTC+7). It logs in the drivers of its seed (seed.json's "drivers": user,
 * password, company, profile, plate; one list with the company API's, see {@link #drivers}) with a
 * fresh session key, the company's name and the sync's "serverVersion", refuses an unknown user or a
 * wrong password and a plate that is none of the company's "vehicles" (FAIL, with its message, which
 * the driver may retry) and a driver of another company (WRONG_COMPANY), asks an app older than the seed's "minAppVersion" to update
 * (UPDATE_SW, no session), answers a relogin of a driver that holds a session from its current
 * trip in {@link #trips}, closes the session on DRIVER_LOGOUT, answers each other driver message
 * with its ack (the status updates it
 * answers are the session's keep-alive), and can push a trip offer and operator messages to the
 * connected drivers. Run: java stubs.dispatch.DispatchStandIn [port [seed.json]]; commands on
 * standard input: "trip", "cmd <command id>" (for each driver's trip), "cancel <trip id>",
 * "notice <text>", "far <state>" (the far-vehicle state), "lock <user>", "unlock <user>", "quit".
 */
public class DispatchStandIn {
    private static final Map<MessageType, MessageType> ACKS = new EnumMap<>(MessageType.class);

    static {
        ACKS.put(MessageType.DRIVER_LOGIN, MessageType.ACK_LOGIN);
        ACKS.put(MessageType.RELOGIN, MessageType.ACK_RELOGIN);
        ACKS.put(MessageType.UPDATE_STATE, MessageType.ACK_UPDATE_STATE);
        ACKS.put(MessageType.CONFIRM_TRIP, MessageType.ACK_CONFIRM_TRIP);
        ACKS.put(MessageType.INVITE, MessageType.ACK_INVITE);
        ACKS.put(MessageType.DRIVER_INIT_TRIP, MessageType.ACK_DRIVER_INIT_TRIP);
        ACKS.put(MessageType.DRIVER_CMD, MessageType.ACK_DRIVER_CMD);
        ACKS.put(MessageType.UPDATE_CONTRACT_MONEY, MessageType.ACK_UPDATE_CONTRACT_MONEY);
        ACKS.put(MessageType.CREATE_GUEST_BOOK, MessageType.ACK_CREATE_GUEST_BOOK);
        ACKS.put(MessageType.ALERT_SOS, MessageType.ACK_ALERT_SOS);
        ACKS.put(MessageType.UPDATE_LINEUP_STATE, MessageType.ACK_UPDATE_LINEUP_STATE);
        ACKS.put(MessageType.DRIVER_GONE, MessageType.ACK_DRIVER_GONE);
        ACKS.put(MessageType.ALERT_FAR_VEHICLE_CLIENT, MessageType.ACK_ALERT_FAR_VEHICLE_CLIENT);
        ACKS.put(MessageType.ALERT_DRIVER_DISCONNECT_TAXI_METER, MessageType.ACK_ALERT_DRIVER_DISCONNECT_TAXI_METER);
        ACKS.put(MessageType.RESET_SOURCE, MessageType.ACK_RESET_SOURCE);
        ACKS.put(MessageType.DRIVER_LOGOUT, MessageType.ACK_LOGOUT);
        ACKS.put(MessageType.MISS_TRIP, MessageType.ACK_MISS_TRIP);
        ACKS.put(MessageType.DRIVER_CANCEL, MessageType.ACK_DRIVER_CANCEL);
    }

    /**
     * One connected driver: its link and what the server keeps of it (the login sets userName;
     * each area keeps its own entries in state).
     */
    public static class Session {
        public final OutputStream out;
        public volatile String userName;
        public final Map<String, Object> state = new ConcurrentHashMap<>();

        Session(OutputStream out) {
            this.out = out;
        }
    }

    /**
     * Answers one kind of driver message: returns the body of its ack (sent as the type ACKS names,
     * when it names one), or sends its own messages through send/push and returns null.
     */
    public interface Handler {
        Object answer(Session driver, byte[] body) throws Exception;
    }

    static class Seed {
        List<Driver> drivers;
        AppVersion minAppVersion;
        List<Company> companies;
        Sync sync;
    }

    public static class Driver {
        public String userName;
        public String password;
        int userId;
        int accountId;
        int companyId;
        String name;
        String plate;
        int vehicleType;
        String vehicleInfo;
        // The driver's options (optionJson: the wallet accounts).
        String options;
    }

    static class AppVersion {
        int code;
        String link;
    }

    /**
     * A company: its name and its vehicles.
     */
    static class Company {
        int id;
        String name;
        List<Vehicle> vehicles;
    }

    /**
     * A vehicle of the company: its plate and its number in the company's fleet, which the login
     * answers for the plate logged in.
     */
    static class Vehicle {
        String plate;
        int number;
    }

    static class Sync {
        int serverVersion;
    }

    /**
     * A driver's current trip as the server keeps it: the trip given to the driver and its state
     * (a TripStateAction code).
     */
    public static class CurrentTrip {
        public NewTripMessage trip;
        public int state;
        // The finish the server took (DONE), with the trip's total.
        public unnamed.FinishRequest done;

        public CurrentTrip(NewTripMessage trip, int state) {
            this.trip = trip;
            this.state = state;
        }
    }

    /**
     * The current trip of each driver, by user name. The areas that give, advance or end a
     * driver's trip keep it here; a relogin is answered from it (no entry: the driver is waiting).
     */
    public final Map<String, CurrentTrip> trips = new ConcurrentHashMap<>();
    // How far the server's clock is from this machine's (a test moves it to fail the app's check).
    public volatile long clockSkewMs;

    // The drivers of each seed file (by its absolute path): one list for the stand-ins of that seed
    // in this process, so a password the company API changes is the one the login checks; each
    // stand-in started reads it afresh from its seed.
    private static final Map<String, List<Driver>> DRIVERS = new ConcurrentHashMap<>();
    // The trips the drivers finished, by trip id: one list for every stand-in in this process, so
    // the company API answers what still asks about a finished trip (its QR payment).
    private static final Map<String, CurrentTrip> FINISHED = new ConcurrentHashMap<>();

    private final Seed seed;
    private final String seedFile;
    // The drivers that hold a session (from a successful login) whose link has closed.
    private final java.util.Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final ServerSocket server;
    private final Map<MessageType, Handler> handlers = new EnumMap<>(MessageType.class);
    private final List<Session> drivers = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    public final MainScreenDispatch mainScreen;
    public final TripDesk desk;
    // What the drivers sent, in order (for tests).
    public final List<MessageType> received = new CopyOnWriteArrayList<>();

    public DispatchStandIn(int port) throws IOException {
        this(port, "stubs/api/seed.json");
    }

    public DispatchStandIn(int port, String seedFile) throws IOException {
        try (java.io.Reader reader = new java.io.FileReader(seedFile)) {
            seed = new com.google.gson.Gson().fromJson(reader, Seed.class);
        }
        this.seedFile = seedFile;
        DRIVERS.put(java.nio.file.Paths.get(seedFile).toAbsolutePath().normalize().toString(), seed.drivers);
        server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
        // Each area registers its handlers here.
        desk = new TripDesk(this);
        mainScreen = new MainScreenDispatch(this, seedFile);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /**
     * Reads the seed file's drivers afresh into the one list of that seed.
     */
    public static void readDrivers(String seedFile) throws IOException {
        try (java.io.Reader reader = new java.io.FileReader(seedFile)) {
            DRIVERS.put(java.nio.file.Paths.get(seedFile).toAbsolutePath().normalize().toString(),
                    new com.google.gson.Gson().fromJson(reader, Seed.class).drivers);
        }
    }

    /**
     * The one list of the seed file's drivers.
     */
    public static List<Driver> drivers(String seedFile) {
        return DRIVERS.get(java.nio.file.Paths.get(seedFile).toAbsolutePath().normalize().toString());
    }

    /**
     * Keeps the trip as finished: known by its id after it ends as the driver's current trip.
     */
    public static void finished(CurrentTrip trip) {
        FINISHED.put(trip.trip.tripId, trip);
    }

    /**
     * The finished trip of that id, or null.
     */
    public static CurrentTrip finished(String tripId) {
        return FINISHED.get(tripId);
    }

    /**
     * Makes the handler answer the driver messages of this type (an area of the server registers
     * its own from the constructor).
     */
    public void handle(MessageType request, Handler handler) {
        handlers.put(request, handler);
    }

    public List<Session> getDrivers() {
        return drivers;
    }

    public void start() {
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket), "dispatch-driver").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "dispatch-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            Session out = new Session(s.getOutputStream());
            drivers.add(out);
            PacketStreamParser parser = new PacketStreamParser(Packet.MAGIC_MARKER) {
                @Override
                public int getHeaderLength() {
                    return Packet.HEADER_LENGTH;
                }

                @Override
                public int getPayloadLength(byte[] data) {
                    return ByteUtils.readInt(data, 19);
                }

                @Override
                public Object onPacket(byte[] frame) {
                    try {
                        answer(frame, out);
                    } catch (RuntimeException e) {
                        System.out.println("dispatch: frame not answered: " + e);
                    }
                    return null;
                }

                @Override
                public void onInvalidPacket(byte[] data) {
                    System.out.println("dispatch: bad frame of " + data.length + " bytes");
                }
            };
            InputStream in = s.getInputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                parser.feed(Arrays.copyOf(buffer, count));
            }
            // The driver's session outlives its link: a relogin on another link takes it up.
            if (out.userName != null) {
                sessions.add(out.userName);
            }
            drivers.remove(out);
        } catch (IOException e) {
            System.out.println("dispatch: driver gone: " + e.getMessage());
        }
    }

    private void answer(byte[] frame, Session out) {
        Packet request = Packet.parse(frame);
        System.out.println("dispatch: got " + request.messageType);
        received.add(request.messageType);
        MessageType ackType = ACKS.get(request.messageType);
        byte[] body = Arrays.copyOfRange(frame, Packet.HEADER_LENGTH, Packet.HEADER_LENGTH + ByteUtils.readInt(frame, 19));
        Handler handler = handlers.get(request.messageType);
        if (handler != null) {
            Object ack;
            try {
                ack = handler.answer(out, body);
            } catch (Exception e) {
                System.out.println("dispatch: " + request.messageType + " failed: " + e);
                return;
            }
            if (ack != null && ackType != null) {
                send(out, ackType, ack);
            }
            return;
        }
        if (ackType == null) {
            return;
        }
        Object ack;
        if (ackType == MessageType.ACK_LOGIN) {
            ack = login(out, ByteSerializer.deserialize(LoginRequest.class, body));
        } else if (ackType == MessageType.ACK_RELOGIN) {
            ack = relogin(out, ByteSerializer.deserialize(ReloginRequest.class, body));
        } else if (ackType == MessageType.ACK_LOGOUT) {
            ack = logout(out);
        } else {
            try {
                ack = ackType.getPayloadClass() == null ? null : ackType.getPayloadClass().getDeclaredConstructor().newInstance();
                // An ack that reports the outcome says the server took the request.
                if (ack != null) {
                    for (java.lang.reflect.Field field : ack.getClass().getFields()) {
                        if (field.getName().equals("success") && field.getType() == boolean.class) {
                            field.setBoolean(ack, true);
                        }
                    }
                }
            } catch (ReflectiveOperationException e) {
                ack = null;
            }
        }
        send(out, ackType, ack);
    }

    private Driver driverOf(String userName) {
        for (Driver driver : drivers(seedFile)) {
            if (driver.userName.equals(userName)) {
                return driver;
            }
        }
        return null;
    }

    /**
     * The server's clock, read by the app as its company's local time (UTC+7).
     */
    public long serverClock() {
        return System.currentTimeMillis() + 7 * 3600 * 1000L + clockSkewMs;
    }

    private LoginAck login(Session session, LoginRequest request) {
        LoginAck ack = new LoginAck();
        ack.message = "";
        Driver driver = request == null ? null : driverOf(request.userName);
        if (driver == null || !driver.password.equals(request.password)) {
            ack.result = LoginAck.Result.FAIL;
            ack.message = "Wrong user name or password";
            return ack;
        }
        if (driver.companyId != request.companyId) {
            ack.result = LoginAck.Result.WRONG_COMPANY;
            return ack;
        }
        // The plate must be one of the vehicles of the driver's company.
        Company company = null;
        String plate = null;
        int number = 0;
        for (Company c : seed.companies) {
            if (c.id == driver.companyId) {
                company = c;
                for (Vehicle vehicle : c.vehicles) {
                    if (vehicle.plate.equalsIgnoreCase(request.vehiclePlate)) {
                        plate = vehicle.plate;
                        number = vehicle.number;
                    }
                }
            }
        }
        if (plate == null) {
            ack.result = LoginAck.Result.FAIL;
            ack.message = "Vehicle " + request.vehiclePlate + " is not one of the company's";
            return ack;
        }
        ack.appUpdate = seed.minAppVersion.link;
        // An app to update gets no session.
        if (request.appVersion < seed.minAppVersion.code) {
            ack.result = LoginAck.Result.UPDATE_SW;
            return ack;
        }
        ack.result = LoginAck.Result.SUCCESS;
        session.userName = driver.userName;
        ack.sessionKey = newSessionKey();
        ack.sessionKeyChecksum = SessionCipher.checksum(ack.sessionKey);
        ack.serverTimeSec = serverClock() / 1000L;
        ack.loginTime = ack.serverTimeSec;
        ack.companyId = driver.companyId;
        ack.companyName = company.name;
        ack.driverName = driver.name;
        ack.firstName = driver.name.substring(driver.name.lastIndexOf(' ') + 1);
        ack.plate = plate;
        ack.vehicleId = number;
        ack.versionServer = seed.sync.serverVersion;
        ack.userId = driver.userId;
        ack.accountId = driver.accountId;
        ack.vehicleType = driver.vehicleType;
        ack.vehicleInfo = driver.vehicleInfo;
        ack.optionJson = driver.options;
        return ack;
    }

    /**
     * Whether the driver holds a session: on a link still open, or kept from a closed one.
     */
    private boolean holdsSession(String userName) {
        for (Session link : drivers) {
            if (userName.equals(link.userName)) {
                return true;
            }
        }
        return sessions.contains(userName);
    }

    /**
     * Closes the driver's session; a link with none is refused.
     */
    private LogoutAck logout(Session session) {
        LogoutAck ack = new LogoutAck();
        ack.success = session.userName != null;
        if (ack.success) {
            sessions.remove(session.userName);
            session.userName = null;
        }
        return ack;
    }

    /**
     * Restores the driver's session with its current trip (none: waiting, state code 2); the
     * route id is the new key's checksum, which the app checks. A driver that holds no session is
     * refused.
     */
    private ReloginAck relogin(Session session, ReloginRequest request) {
        ReloginAck ack = new ReloginAck();
        Driver driver = request == null ? null : driverOf(request.driverId);
        if (driver == null || !holdsSession(driver.userName)) {
            return ack;
        }
        session.userName = driver.userName;
        ack.success = true;
        ack.sessionKey = newSessionKey();
        CurrentTrip current = trips.get(driver.userName);
        ReloginModel model = new ReloginModel();
        model.status = (byte) (current == null ? 2 : current.state);
        model.userId = driver.userId;
        model.companyId = driver.companyId;
        model.routeId = SessionCipher.checksum(ack.sessionKey);
        model.sessionToken = current == null ? "" : current.trip.tripId;
        model.token = model.sessionToken;
        model.tripInfo = new ReloginStatus();
        model.tripInfo.valid = current != null;
        ack.payload = writeModel(model, current == null ? null : current.trip);
        return ack;
    }

    /**
     * The model's bytes with the trip after its valid flag, the way ReloginModel reads them.
     */
    private static byte[] writeModel(ReloginModel model, NewTripMessage trip) {
        if (trip == null) {
            return ByteSerializer.serialize(model);
        }
        ValueStream head = ValueStream.create();
        ValueStream tail = ValueStream.create();
        ValueStream stream = head;
        try {
            for (java.lang.reflect.Field field : ByteSerializer.getFields(ReloginModel.class)) {
                if (field.getName().equals("tripInfo")) {
                    head.put((byte) 1).putBytes(ByteSerializer.serialize(trip));
                    stream = tail;
                    continue;
                }
                Object value = field.get(model);
                if (value == null && field.getType() == com.google.android.gms.maps.model.LatLng.class) {
                    value = new com.google.android.gms.maps.model.LatLng(0, 0);
                }
                BaseConverter.forType(field.getType()).write(value, stream, field.getAnnotations());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return head.putBytes(tail.toByteArray()).toByteArray();
    }

    private byte[] newSessionKey() {
        byte[] key = new byte[16];
        random.nextBytes(key);
        return key;
    }

    public synchronized void send(Session driver, MessageType type, Object body) {
        Packet packet = new Packet(body);
        packet.messageType = type;
        packet.timestamp = serverClock();
        try {
            driver.out.write(packet.toBytes());
            driver.out.flush();
        } catch (IOException e) {
            drivers.remove(driver);
        }
    }

    /**
     * Sends the message to every connected driver.
     */
    public void push(MessageType type, Object body) {
        for (Session driver : drivers) {
            send(driver, type, body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("dispatch.port", "0"));
        DispatchStandIn standIn = new DispatchStandIn(port, args.length > 1 ? args[1] : "stubs/api/seed.json");
        standIn.start();
        System.out.println("dispatch stand-in on 127.0.0.1:" + standIn.getPort());
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = console.readLine()) != null && !line.trim().equals("quit")) {
            String[] words = line.trim().split("\\s+", 2);
            String arg = words.length > 1 ? words[1] : "";
            switch (words[0]) {
                case "trip":
                    NewTripMessage offer = new NewTripMessage();
                    offer.tripId = UUID.randomUUID().toString();
                    standIn.push(MessageType.NEW_TRIP, offer);
                    System.out.println("offered trip " + offer.tripId);
                    break;
                case "cmd":
                    for (Session driver : standIn.drivers) {
                        standIn.desk.command(driver, Integer.parseInt(arg), true);
                    }
                    break;
                case "cancel":
                    OperatorCancelMessage cancel = new OperatorCancelMessage();
                    cancel.bookNumber = arg;
                    cancel.role = OperatorCancelMessage.SenderRole.OPERATOR;
                    cancel.title = "Operator cancelled the trip";
                    standIn.push(MessageType.OPERATOR_CANCEL, cancel);
                    break;
                case "notice":
                    standIn.mainScreen.pushNotice("Operator", arg);
                    break;
                case "far":
                    standIn.mainScreen.pushFarVehicleState(Integer.parseInt(arg));
                    break;
                case "lock":
                case "unlock":
                    standIn.mainScreen.lock(arg, words[0].equals("lock"));
                    break;
                default:
                    System.out.println("commands: trip | cmd <command id> | cancel <trip id> | notice <text> | far <state> | lock <user> | unlock <user> | quit");
            }
        }
        standIn.stop();
    }
}
