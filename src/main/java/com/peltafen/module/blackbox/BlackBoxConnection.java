/*
 * Base for a link to a black box device. Incoming bytes pass through the inherited
 * PacketStreamParser into onPacket, which decodes a TabletMessage, admits it only after a valid
 * ACK_START, marks the link connected and routes it by message id to replies or to EventBus. A
 * timer drives tick, which sends pings while connected, tries to reconnect otherwise, and drops
 * the link when no ACK_START arrives in time. Outgoing packets go through a PacketQueue that
 * subclasses supply; clearBuffer drops it, after which sends are skipped. Status and reason live
 * in one BlackBoxStatus, which setStatus posts only when either value changes.
 */
package com.peltafen.module.blackbox;

import static com.peltafen.module.blackbox.BlackboxState.BLACKBOX_CONNECTED;
import static com.peltafen.module.blackbox.BlackboxState.BLACKBOX_CONNECTING;
import static com.peltafen.module.blackbox.BlackboxState.BLACKBOX_DISCONNECT;
import static com.peltafen.module.blackbox.BlackboxState.HW_TURN_OFF;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;

import java.util.concurrent.ConcurrentHashMap;

import unnamed.R;
import unnamed.AppSettings;
import unnamed.BaseEventSource;
import unnamed.TabletMessageType;
import unnamed.BluetoothWriteException;
import unnamed.ByteUtils;
import unnamed.CommonUtils;
import unnamed.ConfirmEventSource;
import unnamed.ConnectingEventSource;
import unnamed.DataEventSource;
import unnamed.DataReplyPayload;
import unnamed.DefaultNetworkRequest;
import unnamed.LogHelper;
import unnamed.MessagePacket;
import unnamed.PacketStreamParser;
import unnamed.TabletMessage;

/**
 * Lớp gốc chịu trách nhiệm triển khai vòng ping định kỳ, quản lý trạng thái kết nối và chuyển tiếp gói dữ liệu từ hộp đen. Các lớp con cần cung cấp PacketQueue để gửi gói tin vật lý.
 */
public abstract class BlackBoxConnection extends PacketStreamParser implements BlackBoxTransportListener, BlackBoxHandler {
    public static final String TRANSFER_EXTRA_KEY = "KEY_TRANSFER";
    public static final int MAX_TIMEOUT_MS = 10000;
    /**
     * ms
     */
    public final int pingIntervalMs;
    public final int ackPingTimeoutMs;
    public final int ackStartTimeoutMs;
    public final int neverDiedIntervalMs;
    public final int connectTimeoutMs;
    public final int disconnectTimeoutMs;
    public BlackBoxServiceModel serviceModel;
    protected Service service;
    protected PacketQueue packetQueue = null;
    protected boolean connected;                // ĐÃ đăng nhập hay chưa
    protected long lastActivityTime = 0;
    /**
     * Milliseconds counted in whole ping intervals since the last accepted packet; cleared by
     * onPacket and when a timeout fires in tick.
     */
    protected long ackWaitTime = 0;            // Thời gian chờ ACK từ hộp đen
    /**
     * Bộ đếm thời gian giữa các lần ping (ms)
     */
    protected int tickAccumulator = 0;
    /**
     * Built once in the constructor; tick enqueues this same object for every ping.
     */
    protected TabletMessage pingPacket;
    protected DefaultNetworkRequest pingData;
    protected int checksumErrorCount = 0;                // Số lần lỗi checksum khi nhận gói tin
    /**
     * Đặt lại về 0 mỗi khi nhận được gói hợp lệ
     */
    protected long lastReceiveTime;
    protected int retryCount = 0;
    protected ConnectionCheckState checkState;
    /**
     * Lưu trạng thái kết nối hiện tại gồm status & reason
     */
    protected BlackBoxStatus blackBoxStatus;
    /**
     * Keyed by ConnectionTimeout ordinal; holds the time at which shouldSend last returned true
     * for that key.
     */
    private final ConcurrentHashMap<Integer, Long> lastSentTimes;

    public BlackBoxConnection(Service service, Intent intent) {
        super(TabletMessage.HEADER);
        this.service = service;
        Resources shared = service.getResources();
        // Resource values are seconds scaled to milliseconds, e.g. a value of 5 yields 5000.
        // disconnectTimeoutMs comes from AppSettings unscaled.
        pingIntervalMs              = shared.getInteger(R.integer.TIME_SEND_PING) * 1000;
        ackPingTimeoutMs            = shared.getInteger(R.integer.MAX_TIME_NOT_RECEIVED_ACKPING) * 1000;
        ackStartTimeoutMs           = shared.getInteger(R.integer.MAX_TIME_NOT_RECEIVED_ACKSTART) * 1000;
        neverDiedIntervalMs         = shared.getInteger(R.integer.ConfigModule_TIME_SEND_NEVERDIED) * 1000;
        connectTimeoutMs            = shared.getInteger(R.integer.MAX_TIME_FOR_CONNECTING) * 1000;
        disconnectTimeoutMs         = AppSettings.getInt("MAX_TIME_FOR_DISCONNECT_BLACKBOX");

        pingPacket = new TabletMessage();
        pingData = new DefaultNetworkRequest();
        pingPacket.setPayload(pingData);

        packetQueue = null;
        lastReceiveTime = 0;

        blackBoxStatus = new BlackBoxStatus();

        // Đọc dữ liệu truyền qua KEY_TRANSFER
        loadServiceModel(intent);

        // Created after loadServiceModel, so nothing in that call may use this map.
        lastSentTimes = new ConcurrentHashMap<>();

        checkState = new ConnectionCheckState();
    }

    public void forwardPacket(TabletMessage packet) {
        // Đẩy gói tin về EventBus để xử lý bên ngoài
        EventBusHelper.postPacketEvent(packet);
    }

    /**
     * The transport buffer is cleared only when logged in. Status drops to DISCONNECT only from
     * CONNECTED, so other states keep their reason. This packet is not posted to EventBus.
     */
    public void handleBlackBoxReset(TabletMessage packet) {
        if (connected) {
            stopConnectionOnReset();
        }
        connected = false;
        if (blackBoxStatus.status == BLACKBOX_CONNECTED) {
            setStatus(BLACKBOX_DISCONNECT, 16384);
        }
    }

    /**
     * Each EVENT_INFO gets a ConfirmEventSource reply queued before the packet is broadcast.
     */
    public void handleAckPing(TabletMessage packet) {
        sendCommand(new ConfirmEventSource());
        // Đẩy gói tin về EventBus để xử lý bên ngoài
        EventBusHelper.postPacketEvent(packet);
    }

    /**
     * Assumes the payload is a DataReplyPayload; any other type throws ClassCastException. Its
     * data is echoed back in a DataEventSource before the broadcast.
     */
    public void handleDataReply(TabletMessage packet) {
        DataReplyPayload messagePacket = (DataReplyPayload) packet.payload;
        sendCommand(new DataEventSource(messagePacket.data));
        // Đẩy gói tin về EventBus để xử lý bên ngoài
        EventBusHelper.postPacketEvent(packet);
    }

    /**
     * ACK_START is only forwarded, and BLACKBOX_RESET is handled without a broadcast; all other
     * ids reach EventBus.
     */
    public void dispatchPacket(TabletMessage packet) {
        switch (packet.messageId) {
            case ACK_START:
                forwardPacket(packet);
                break;
            case EVENT_INFO:
                handleAckPing(packet);
                break;
            case EVENT_STATE_TRIP:
                handleDataReply(packet);
                break;
            case BLACKBOX_RESET:
                handleBlackBoxReset(packet);
                break;
            default:
                // Đẩy các gói tin khác về EventBus để xử lý bên ngoài
                EventBusHelper.postPacketEvent(packet);
                break;
        }
    }

    public void loadServiceModel(Intent intent) {
        // Counters are cleared before the model is replaced, so error counts do not carry over
        // between sessions.
        resetCounters();
        serviceModel = intent.getParcelableExtra(TRANSFER_EXTRA_KEY);
    }

    /**
     * Kiểm tra gói ackStart: xnCode và biển số xe phải khớp
     */
    public boolean checkAckStart(TabletMessage packet) {
        // Other message ids leave connected unchanged, so they pass only while an earlier
        // ACK_START holds. XnCode status is checked first, then the plate, ignoring case ("ab12"
        // matches "AB12"). Each failure turns the link off with its own reason and broadcasts the
        // packet.
        if (packet.messageId == TabletMessageType.ACK_START) {
            MessagePacket messagePacket = (MessagePacket) packet.payload;
            connected = messagePacket.status == MessagePacket.EncodingStatus.CORRECTLY_XNCODE;
            if (!connected) {
                stopConnectionOnWrongXnCode();
                EventBusHelper.postPacketEvent(packet);
            } else {
                connected = serviceModel.vehiclePlate.equalsIgnoreCase(messagePacket.plate);
                if (!connected) {
                    stopConnectionOnWrongPlate();
                    EventBusHelper.postPacketEvent(packet);
                }
            }
        }
        return connected;
    }

    /**
     * Per-constant rate limit. The first call records the time and returns true; later calls
     * return true only when strictly more than the timeout has passed. Example with
     * MAX_TIME_RESTART_CONNECT (3000): true at 1000, false at 4000 (diff 3000), true at 4001.
     * currentTime must be in ms.
     */
    public boolean shouldSend(ConnectionTimeout payload, long currentTime) {
        Long lastSend = lastSentTimes.get(payload.index());
        if (lastSend == null) {
            lastSentTimes.put(payload.index(), currentTime);
            return true;
        } else {
            if (currentTime - lastSend > payload.getTimeoutMs()) {
                lastSentTimes.put(payload.index(), currentTime);
                return true;
            }
        }

        return false;
    }

    /**
     * Đặt lại các bộ đếm lỗi
     */
    public void resetCounters() {
        checksumErrorCount = 0;
        retryCount = 0;
    }

    protected void onStatusChanged(BlackBoxStatus status) {
        // Posts the shared field, not a copy, so a subscriber that keeps it sees later changes;
        // copyFrom makes a snapshot.
        EventBusHelper.postStatusEvent(blackBoxStatus);
    }

    /**
     * Đưa gói tin lệnh vào queue gửi đi
     */
    public void sendCommand(BaseEventSource payload) {
        // Dropped without notice when no queue is set, or when the payload carries a confirmation
        // that already reports confirmed for this service.
        if (packetQueue != null) {
            if (payload.getConfirm() != null && payload.getConfirm().isConfirmed(service)) {
                return;
            }
            TabletMessage msg = new TabletMessage();
            msg.setPayload(payload);
            packetQueue.enqueuePacket(msg);
        }
    }

    /**
     * Xử lý timer
     */
    public void tick(long step) throws BluetoothWriteException {
        // Example with pingIntervalMs 5000, step 1000 and ackPingTimeoutMs 15000: four calls
        // return early; the fifth adds 5000 to ackWaitTime. While CONNECTED, pings go out at 5000,
        // 10000 and 15000 (not greater); at 20000 the wait resets and the status becomes
        // CONNECTING without a ping.
        tickAccumulator += step;
        if (tickAccumulator < pingIntervalMs) {
            return;
        }

        ackWaitTime += tickAccumulator;
        if (blackBoxStatus.status == BLACKBOX_CONNECTED) {
            if (ackWaitTime > ackPingTimeoutMs) {
                ackWaitTime = 0;
                updateStatus(BLACKBOX_CONNECTING);
            } else {
                sendPacket(pingPacket);
            }
        } else {
            // When not connected, each interval asks for a reconnect until ackStartTimeoutMs is
            // exceeded. The link is then stopped and the exception reaches the caller of
            // waitForDelay.
            if (ackWaitTime > ackStartTimeoutMs) {
                ackWaitTime = 0;
                stopOnAckTimeout();
                throw new BluetoothWriteException("Lỗi không nhận được bản tin ackStart");
            } else {
                startReconnect();
            }
        }
        // Skipped when the exception is thrown, so the accumulator stays at or above the interval
        // and the next tick is processed at once.
        tickAccumulator = 0;
    }

    /**
     * Đẩy gói tin vào queue để gửi qua transport
     */
    public void sendPacket(TabletMessage packet) {
        if (packetQueue != null) {
            packetQueue.enqueuePacket(packet);
        }
    }

    protected void startReconnect() {
        // The status event is posted before the connecting command is queued; the check state is
        // reset for a fresh attempt.
        setStatus(BLACKBOX_CONNECTING, 131072);
        connected = false;
        sendCommand(new ConnectingEventSource(serviceModel.xnCode));
        lastActivityTime = 0;
        checkState.checkPending = false;
        checkState.lastCheckResult = -1;
    }

    public void updateReason(int reason) {
        setStatus(blackBoxStatus.status, reason);
    }

    /**
     * Giữ nguyên reason
     */
    protected void updateStatus(BlackboxState status) {
        setStatus(status, blackBoxStatus.reason);
    }
    /**
     * Returns early when both values are equal, so repeated calls post no duplicate event.
     */
    protected void setStatus(BlackboxState status, int reason) {
        if (blackBoxStatus.status == status && blackBoxStatus.reason == reason)
            return;

        blackBoxStatus.status = status;
        blackBoxStatus.reason = reason;
        onStatusChanged(blackBoxStatus);
    }

    public void startConnection() {
        LogHelper.logDebugFor(getClass(), "startConnection...................");
        // clearBuffer nulls packetQueue, so sends are skipped until a new queue is assigned.
        clearBuffer();
    }

    public void stopConnection() {
        LogHelper.logDebugFor(getClass(), "BlackBoxServiceConnection stopConnection...................");
        clearBuffer();
        // Turns off while keeping the previous reason.
        updateStatus(HW_TURN_OFF);
    }

    public void stopConnectionOnReset() {
        LogHelper.logDebugFor(getClass(), "stopConnectionWhenBlackBoxReset stopConnection...................");
        // Changes no status; handleBlackBoxReset decides that itself.
        clearBuffer();
    }

    protected void stopOnAckTimeout() {
        stopConnection();
    }

    public void stopConnectionOnWrongPlate() {
        LogHelper.logDebugFor(getClass(), "stopConnectionWhenWrongVehiclePlate stopConnection...................");
        clearBuffer();
        setStatus(HW_TURN_OFF, 1048576);
    }

    public void stopConnectionOnWrongXnCode() {
        LogHelper.logDebugFor(getClass(), "stopConnectionWhenWrongXnCode stopConnection...................");
        clearBuffer();
        setStatus(HW_TURN_OFF, 8192);
    }

    public TabletMessage unpacketize(byte[] data) {
        TabletMessage packet = null;
        try {
            packet = TabletMessage.fromBytes(data);
        } catch (Exception e) {
            LogHelper.logBbError("Service Exception unpacketize:", e);
        }
        return packet;
    }

    public void sendRaw(byte[] data) throws BluetoothWriteException {
        // Bypasses the queue and writes through sendBytes at once; write failures propagate.
        if (packetQueue != null) {
            packetQueue.sendBytes(data);
        }
    }

    @Override
    public void onDataReceived(byte[] data) {
        // Hands bytes to the inherited parser, whose overridden hooks here (header length, payload
        // length, onPacket, onInvalidPacket) define the framing.
        feed(data);
    }

    @Override
    public void waitForDelay(long step) throws BluetoothWriteException {
        tick(step);
    }

    @Override
    public void onFinished(BlackBoxTransportListener.SendListener listener, Object data) {
        LogHelper.logDebugFor(getClass(), "onFinishThreadSending.................");
        clearBuffer();
        // Sets the field directly rather than through setStatus, so no status event is posted and
        // the reason is kept.
        blackBoxStatus.status = HW_TURN_OFF;
        connected = false;
    }

    @Override
    public void clearBuffer() {
        // With the queue null, sendCommand, sendPacket and sendRaw all do nothing.
        packetQueue = null;
        lastActivityTime = -1;
        super.clearBuffer();
    }

    @Override
    public int getPayloadLength(byte[] bytes) {
        // The payload length is an int read at byte offset 17, inside the 22-byte header given by
        // getHeaderLength.
        return ByteUtils.readInt(bytes, 17);
    }

    @Override
    public int getHeaderLength() {
        return 11 + 4 + 4 + 3;
    }

    @Override
    public void onInvalidPacket(byte[] packet) {
        LogHelper.logDebug("onChecksumError: dữ liệu không toàn vẹn");
        // Reset on every frame that reaches onPacket.
        checksumErrorCount++;
    }

    /**
     * The error counter is cleared before the null check, so even an undecodable frame clears it.
     * Each accepted packet restarts the ACK wait, and the first one after any other state sets
     * CONNECTED with reason 64.
     */
    @Override
    public synchronized Object onPacket(byte[] data) {
        TabletMessage packet = unpacketize(data);
        // Nhận được gói tin, kiểm tra đã xnCode hay chưa
        checksumErrorCount = 0;
        if (packet == null) {
            return null;
        }
        LogHelper.logBbMessage(packet);
        if (!checkAckStart(packet)) {
            // Chưa nhận được ackStart từ hộp đen, tiếp tục đợi
            LogHelper.logDebug("Chưa nhận ackStart từ hộp đen");
            return null;
        }
        ackWaitTime = 0;
        lastReceiveTime = 0;
        if (blackBoxStatus.status != BLACKBOX_CONNECTED) {
            setStatus(BLACKBOX_CONNECTED, 64);
        }
        dispatchPacket(packet);
        return packet;
    }

    public void logConnectionCheck(int checkCount) {
        LogHelper.logDebug(CommonUtils.newBuilder("BlackBoxServiceConnection checkBlackboxConnection:").append(blackBoxStatus.status).append(";").append(blackBoxStatus.reason).append(";").append(lastReceiveTime).append(";").append(checkCount).toString());
    }

    public BlackBoxStatus getBlackBoxStatus() {
        return blackBoxStatus;
    }

    public BlackboxState getStatus() {
        return blackBoxStatus.status;
    }

    /**
     * startReconnect resets both fields to these starting values.
     */
    public static class ConnectionCheckState {
        public boolean checkPending;
        public int lastCheckResult = -1;
    }

    public enum ConnectionTimeout {
        MAX_TIME_RESTART_CONNECT(3000L), RESCAN_WITH_FAR_VEHICLE(10000L);
        private long timeoutMs;
        ConnectionTimeout(long ms) {
            timeoutMs = ms;
        }
        /**
         * The ordinal is the key in lastSentTimes, so reordering constants changes which entry
         * each one uses.
         */
        public int index() {
            return this.ordinal();
        }
        public long getTimeoutMs() {
            return timeoutMs;
        }
    }
}
