package stubs.blackbox;

import android.os.SystemClock;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.TabletMessageType;
import unnamed.ByteSerializer;
import unnamed.CardData;
import unnamed.ConnectingEventSource;
import unnamed.DataReplyPayload;
import unnamed.DriveRecord;
import unnamed.MessagePacket;
import unnamed.TabletMessage;
import unnamed.ValueStream;

/**
 * STAND-IN for the blackbox (taximeter box), for local runs and tests only: the TCP (NRF) device
 * that TcpBlackBoxConnection talks to. It listens on 127.0.0.1 (the stored pairing address points
 * the app at it), speaks the app's own blackbox frames (unnamed.TabletMessage), answers the login
 * (START) with ACK_START carrying the company code and plate of its seed (blackbox.json), answers
 * each PING with ACK_PING carrying its meter record and position (the seed's status, with the
 * guest bit only while its own trip runs, the pulses counted and, with a
 * taximeter (the seed's tariff), the running trip's metres, waiting and fare along the seed's
 * route on the box's clock, which the program's SystemClock runs on), and can report a driver card
 * (EVENT_INFO), report its meter starting or finishing a trip (EVENT_STATE_TRIP) and lose the device
 * (drop its links). It runs inside Robolectric, as the dispatch
 * stand-in does (the wire annotations need Android classes):
 * new BlackBoxStandIn(port, Paths.get("stubs/blackbox/blackbox.json")).start().
 */
public class BlackBoxStandIn {
    private final ServerSocket server;
    private final JsonObject seed;
    private final List<Socket> links = new CopyOnWriteArrayList<>();
    // The box's own trip number, counted up by each trip its meter starts; the running trip's
    // start and the end of the last one (box clock, ms), and the pulses counted before it.
    private int tripNo;
    private long tripStart = -1, tripEnd = -1;
    private long pulses;
    // The box's clock: the wall time it was started at, run on by the program's SystemClock.
    private final long clockBase = System.currentTimeMillis() - SystemClock.elapsedRealtime();
    // What the app sent, in order (for tests).
    public final List<TabletMessageType> received = new CopyOnWriteArrayList<>();

    public BlackBoxStandIn(int port, Path seedFile) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
        pulses = seed.getAsJsonObject("meter").get("pulses").getAsLong();
        server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void start() {
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket link = server.accept();
                    links.add(link);
                    new Thread(() -> serve(link)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * The device is lost: every open link is closed (the box keeps listening, as a box that comes
     * back into range).
     */
    public void dropLinks() {
        for (Socket link : links) {
            close(link);
        }
    }

    public void stop() throws IOException {
        server.close();
        dropLinks();
    }

    /**
     * A driver card held to the box's reader: EVENT_INFO with the card's RFID and the box's check
     * of it (a card the seed does not know logs the driver out with an error).
     */
    public void card(String rfId) throws IOException {
        CardData info = new CardData();
        info.rfId = rfId;
        boolean known = false;
        for (int i = 0; i < seed.getAsJsonArray("cards").size(); i++) {
            known |= seed.getAsJsonArray("cards").get(i).getAsString().equals(rfId);
        }
        info.result = known ? 0 : CardData.RESULT_LOGOUT_ERROR;
        for (Socket link : links) {
            send(link.getOutputStream(), TabletMessageType.EVENT_INFO, info);
        }
    }

    /**
     * The meter starts a trip with the seed's guests at its position, or finishes the running one.
     */
    public synchronized void meter(boolean start) throws IOException {
        DataReplyPayload event = new DataReplyPayload();
        if (start) {
            tripNo++;
            tripStart = clock();
            tripEnd = -1;
        } else if (tripEnd < 0) {
            pulses = pulses(tripReading()[0]);
            tripEnd = clock();
        }
        event.data = tripNo;
        event.enabled = true;
        event.tripId = String.valueOf(tripNo);
        event.state = start ? DataReplyPayload.STATE_STARTED : DataReplyPayload.STATE_FINISHED;
        event.customerCount = seed.getAsJsonObject("meter").get("customers").getAsInt();
        JsonObject position = seed.getAsJsonObject("position");
        event.senderLocation = new LatLng(position.get("latitude").getAsDouble(), position.get("longitude").getAsDouble());
        event.receiverLocation = event.senderLocation;
        for (Socket link : links) {
            send(link.getOutputStream(), TabletMessageType.EVENT_STATE_TRIP, event);
        }
    }

    private void serve(Socket link) {
        try {
            DataInputStream in = new DataInputStream(link.getInputStream());
            OutputStream out = link.getOutputStream();
            while (true) {
                // header, message code, time, id, length, body, then the 4-byte sum of all before it
                byte[] head = new byte[TabletMessage.HEADER_SIZE + 4 + TabletMessage.TIME_SIZE + TabletMessage.MESSAGE_ID_SIZE + TabletMessage.LENGTH_SIZE];
                in.readFully(head);
                if (!Arrays.equals(Arrays.copyOf(head, TabletMessage.HEADER_SIZE), TabletMessage.HEADER)) {
                    throw new IOException("not a blackbox frame");
                }
                ValueStream fields = ValueStream.wrap(head);
                fields.skip(TabletMessage.HEADER_SIZE + 4 + TabletMessage.TIME_SIZE);
                TabletMessageType id = TabletMessageType.fromValue(fields.getShort());
                byte[] body = new byte[fields.getInt()];
                in.readFully(body);
                if (in.readInt() != sum(head) + sum(body)) {
                    continue;
                }
                received.add(id);
                answer(out, id, body);
            }
        } catch (IOException e) {
            // the app closed the link, or the device was dropped
        } finally {
            links.remove(link);
            close(link);
        }
    }

    private void answer(OutputStream out, TabletMessageType id, byte[] body) throws IOException {
        if (id == TabletMessageType.START) {
            ConnectingEventSource login = ByteSerializer.deserializeInto(new ConnectingEventSource(null), body);
            MessagePacket ack = new MessagePacket();
            String xnCode = seed.get("xnCode").getAsString();
            ack.status = xnCode.equals(login.xnCode) ? MessagePacket.EncodingStatus.CORRECTLY_XNCODE : MessagePacket.EncodingStatus.UNKNOWN;
            ack.deviceId = xnCode;
            ack.plate = seed.get("plate").getAsString();
            ack.driverId = seed.get("driverName").getAsString();
            ack.message = seed.get("licence").getAsString();
            ack.speed = seed.getAsJsonObject("meter").get("speed").getAsInt();
            ack.active = true;
            ack.level = seed.get("clockType").getAsByte();
            send(out, TabletMessageType.ACK_START, ack);
        } else if (id == TabletMessageType.PING) {
            JsonObject meter = seed.getAsJsonObject("meter");
            JsonObject position = seed.getAsJsonObject("position");
            DriveRecord record = new DriveRecord();
            // The box reads a guest on board (STATUS_VALID) only while its own trip runs.
            boolean running = tripStart >= 0 && tripEnd < 0;
            record.status = meter.get("status").getAsInt() & ~DriveRecord.STATUS_VALID | (running ? DriveRecord.STATUS_VALID : 0);
            int[] trip = tripReading();
            record.bookId = tripNo;
            // A box without a taximeter (no tariff) counts pulses only.
            if (seed.has("tariff")) {
                record.distance = trip[0];
                record.waitTime = trip[1];
                record.boxFare = fare(trip[0], trip[1]);
            }
            record.sign = (int) (tripEnd < 0 ? pulses(trip[0]) : pulses);
            record.speed = meter.get("speed").getAsByte();
            record.rangeValue = meter.get("rangeValue").getAsInt();
            record.location = new LatLng(position.get("latitude").getAsDouble(), position.get("longitude").getAsDouble());
            record.startTime = running ? tripStart / 1000 : 0;
            send(out, TabletMessageType.ACK_PING, record);
        }
        // the app's confirmations (ACK_EVENT_INFO, ACK_EVENT_STATE_TRIP) are only recorded
    }

    /**
     * The running (or last) trip's metres and waiting seconds: the seed's route driven from the
     * trip's start up to now on the box's clock (a leg of 0 metres is waiting).
     */
    private synchronized int[] tripReading() {
        long seconds = tripStart < 0 ? 0 : ((tripEnd < 0 ? clock() : tripEnd) - tripStart) / 1000;
        int metres = 0, waiting = 0;
        for (int i = 0; i < seed.getAsJsonArray("route").size() && seconds > 0; i++) {
            JsonObject leg = seed.getAsJsonArray("route").get(i).getAsJsonObject();
            long legSeconds = Math.min(seconds, leg.get("seconds").getAsLong());
            metres += leg.get("metres").getAsLong() * legSeconds / leg.get("seconds").getAsLong();
            waiting += leg.get("metres").getAsLong() == 0 ? legSeconds : 0;
            seconds -= legSeconds;
        }
        return new int[]{metres, waiting};
    }

    private long clock() {
        return clockBase + SystemClock.elapsedRealtime();
    }

    /**
     * The box's pulse counter after the given metres of the running trip.
     */
    private long pulses(int metres) {
        return pulses + (long) metres * seed.getAsJsonObject("meter").get("pulsesPerKm").getAsInt() / 1000;
    }

    /**
     * The box's taximeter fare by its seed's tariff: the opening fare for the first metres, then
     * a price a km; waiting past the free seconds in blocks, a block started past the tolerance
     * counting whole.
     */
    private int fare(int metres, int waiting) {
        if (tripStart < 0) {
            return 0;
        }
        JsonObject tariff = seed.getAsJsonObject("tariff");
        int fare = tariff.get("open").getAsInt() + (int) ((long) Math.max(0, metres - tariff.get("openMetres").getAsInt()) * tariff.get("perKm").getAsInt() / 1000);
        int waited = waiting - tariff.get("waitFreeSeconds").getAsInt();
        int block = tariff.get("waitBlockSeconds").getAsInt();
        if (waiting > 0 && waited >= block) {
            fare += (waited / block + (waited % block > tariff.get("waitToleranceSeconds").getAsInt() ? 1 : 0)) * tariff.get("perWaitBlock").getAsInt();
        }
        return fare;
    }

    /**
     * A frame as the app reads it: the same fields, ending in the sum of all earlier bytes (its
     * low byte last, the parser's check).
     */
    private synchronized void send(OutputStream out, TabletMessageType id, Object payload) throws IOException {
        byte[] body = ByteSerializer.serialize(payload);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(clock());
        byte[] time = {(byte) (now.get(Calendar.YEAR) - 2000), (byte) (now.get(Calendar.MONTH) + 1), (byte) now.get(Calendar.DAY_OF_MONTH),
                (byte) now.get(Calendar.HOUR_OF_DAY), (byte) now.get(Calendar.MINUTE), (byte) now.get(Calendar.SECOND)};
        ValueStream frame = ValueStream.create().putBytes(TabletMessage.HEADER).putInt(0).putBytes(time)
                .putShort((short) id.getValue()).putInt(body.length).putBytes(body);
        byte[] bytes = frame.toByteArray();
        out.write(frame.putInt(sum(bytes) & 0xFF).toByteArray());
        out.flush();
    }

    private static int sum(byte[] bytes) {
        int sum = 0;
        for (byte b : bytes) {
            sum += b & 0xFF;
        }
        return sum;
    }

    private static void close(Socket link) {
        try {
            link.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public static void main(String[] args) throws Exception {
        BlackBoxStandIn box = new BlackBoxStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                Paths.get(args.length > 1 ? args[1] : "stubs/blackbox/blackbox.json"));
        box.start();
        System.out.println("blackbox stand-in on 127.0.0.1:" + box.getPort());
        Thread.currentThread().join();
    }
}
