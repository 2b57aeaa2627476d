/*
 * Drives a Bluetooth LE link to one remote device: it scans, opens a GATT connection, turns on
 * notifications for one characteristic, passes incoming values to onDataReceived, and sends
 * outgoing messages as writes of up to 15 bytes. A connect starts in handleIntent or
 * handleDisconnected and goes through connectDevice2 and reconnectDevice to connectGatt. From
 * there the GATT callbacks take over: a connection leads to service discovery, whose success runs
 * initGattCharacteristic and then starts BlackboxManager reading with the ChunkSender, whose
 * sendBytes writes through writeData. Every GATT handle shares one callback, so a static attempt
 * counter and gattIdMap tag each handle, and events from older handles are dropped. Failures end
 * in handleDisconnect, which only disconnects, or in disconnectAndReport and handleConnectFail,
 * which close the handle and shut the manager down.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Handler;

import androidx.collection.ArrayMap;

import com.peltafen.base.base.BleSupport;
import com.peltafen.module.blackbox.BlackBoxTransportListener;
import com.peltafen.module.blackbox.BlackboxManager;
import com.peltafen.module.blackbox.BlackboxState;
import com.peltafen.module.blackbox.PacketQueue;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint({"NewApi"})
public class BluetoothLeService extends BluetoothScanModule {
    public static final int DATA_MESSAGE_TYPE = 133;
    public static final int DISCONNECT_CODE = 8;
    public static final int SCAN_PERIOD_MS = 5000;
    public static final int SETUP_MESSAGE_TYPE = 62;
    // Incremented once for each fresh connectGatt call, and the value current when a callback runs
    // marks the only tagged handle whose events are acted on. Because it is static, every instance
    // of this class shares it.
    private static final AtomicInteger connectAttemptCounter = new AtomicInteger();
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("fec26ec4-6d71-4442-9f81-55bc21d658d6");
    public static final UUID SERVICE_UUID = UUID.fromString("4880c12c-fdcb-4077-8920-a450d7f9b907");
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    protected BluetoothGatt bluetoothGatt;
    // Milliseconds spent in the current connecting phase. onConnectingTick adds to it, and it is
    // reset to 0 when a connect starts, when setup succeeds and when the timeout fires.
    private long connectingElapsedMs;
    // Keeps closeGatt and disconnectGatt from repeating their work: each returns at once if this
    // already holds its own state. reconnectDevice sets CONNECTING, so both run again for the next
    // link.
    private ConnectionState connectionState;
    private BluetoothGattCharacteristic gattCharacteristic;
    // Maps each GATT handle opened by reconnectDevice to the attempt number it was created under;
    // a handle missing from the map is treated as current.
    private ArrayMap<BluetoothGatt, Integer> gattIdMap;
    private GattCallback gattCallback;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    // Largest number of bytes put in one characteristic write; the constructor fixes it at 15.
    private final int chunkSize;
    private Handler scanHandler;
    private ScanCallback scanCallback;

    private enum ConnectionState {
        NONE,
        CONNECTING,
        DISCONNECT,
        CLOSE
    }

    // Outgoing packet queue handed to BlackboxManager: it splits each message into chunkSize-byte
    // pieces on the inherited queue and writes each piece through writeData on the current GATT
    // handle.
    @SuppressLint("NewApi")
    public class ChunkSender extends PacketQueue {
        public static final int DEFAULT_SEND_INTERVAL_MS = 50;

        public ChunkSender() {}

        @Override
        public synchronized int size() {
            return 0;
        }

        /**
         * Serializes the packet, logs it, and appends its bytes as consecutive slices while
         * holding the object lock, so slices from two enqueuePacket calls cannot interleave. Any
         * exception, for example from toBytes, is logged and the packet is dropped; an empty byte
         * array queues nothing.
         */
        @Override
        public void enqueuePacket(TabletMessage packet) {
            synchronized (this) {
                try {
                    // Chuyển đối tượng thành byte[]
                    byte[] bytes = packet.toBytes();
                    LogHelper.logBbMessageNow(packet);

                    // tính số lần cần gửi mã byte đi
                    double dSize = (double) bytes.length;
                    int iChunk = getChunkSize();
                    double chunkSize = iChunk;

                    Integer from = 0;
                    Integer to = 0;
                    //chia mã byte thành nhiều phần nhỏ để gửi đi
                    int sendCount = (int) Math.ceil(dSize / chunkSize);
                    for (int i = 0; i < sendCount; i++) {
                        to = from + getChunkSize();
                        // Only the last slice can need clamping, and it may be shorter than the
                        // chunk size.
                        if (to > bytes.length) to = bytes.length;
                        byte[] copyData = Arrays.copyOfRange(bytes, from, to);
                        queue.add(copyData);
                        from = from + getChunkSize();
                    }


                } catch (Exception e) {
                    LogHelper.logDebug("sendThread: sendMessage " + e.getMessage());
                }
            }
        }

        /**
         * Synchronized on the sender, so two sendBytes calls from different threads do not start
         * writes at the same time; a refused write surfaces as BluetoothWriteException from
         * writeData.
         */
        @Override
        public synchronized boolean sendBytes(byte[] data) throws BluetoothWriteException {
            return writeData(bluetoothGatt, data);
        }

        @Override
        public int getQueueLimit() {
            return DEFAULT_SEND_INTERVAL_MS;
        }
    }

    // Receives GATT events for every handle this service opens. The connection and discovery
    // handlers first drop events from older attempts' handles, then act only while the state is
    // not HW_TURN_OFF.
    private class GattCallback extends BluetoothGattCallback {

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Only values on the data characteristic are passed on. An exception from
            // onDataReceived is logged here rather than thrown back into the Bluetooth callback
            // thread.
            if (isDataCharacteristic(characteristic)) {
                try {
                    onDataReceived(characteristic.getValue());
                } catch (Exception e) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("onCharacteristicChanged Error: ");
                    stringBuilder.append(e.toString());
                    LogHelper.logDebug(stringBuilder.toString());
                }

            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Any non-zero write status ends the session through handleDisconnect, which
            // disconnects without closing the handle.
            if (status != 0) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("onCharacteristicWrite Error status: ");
                stringBuilder.append(status);
                LogHelper.logDebug(stringBuilder.toString());
                handleDisconnect(gatt);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A handle tagged with an older attempt number is stale: it is removed from the map
            // and its event ignored. Untagged handles pass through as current.
            if (BluetoothLeService.this.gattIdMap.get(gatt) != null && ((Integer) BluetoothLeService.this.gattIdMap.get(gatt)).intValue() != BluetoothLeService.connectAttemptCounter.get()) {
                BluetoothLeService.this.gattIdMap.remove(gatt);
            } else if (BluetoothLeService.this.blackBoxStatus.status != BlackboxState.HW_TURN_OFF) {
                // Nothing is done while the state is HW_TURN_OFF. Status 257, the failure the log
                // names, and every other non-zero status both disconnect and report; newState is
                // inspected only when the status is 0.
                if (status == 257) {
                    LogHelper.logDebug("onConnectionStateChange BluetoothGatt.GATT_FAILURE.");
                    BluetoothLeService.this.disconnectAndReport();
                } else if (status != 0) {
                    LogHelper.logDebug("onConnectionStateChange ERROR.");
                    BluetoothLeService.this.disconnectAndReport();
                } else if (newState == 2) {
                    // On connection, service discovery is requested, which leads to
                    // onServicesDiscovered; the result of the RSSI read request is only logged.
                    boolean discoverServicesOk = gatt.discoverServices();
                    boolean rssiStatus = gatt.readRemoteRssi();
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("Connected to GATT server name=");
                    stringBuilder.append(BluetoothLeService.this.remoteDevice.getName());
                    stringBuilder.append("; discoverServicesOk = ");
                    stringBuilder.append(discoverServicesOk);
                    stringBuilder.append(";rssiStatus = ");
                    stringBuilder.append(rssiStatus);
                    LogHelper.logDebug(stringBuilder.toString());
                } else if (newState == 0) {
                    // A clean disconnect reports BLACKBOX_DISCONNECT and shuts the manager down,
                    // but the handle stays open.
                    LogHelper.logDebug("Disconnected from GATT server.");
                    BluetoothLeService.this.handleDisconnect(gatt);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Results for an older attempt's handle are ignored; unlike onConnectionStateChange,
            // this leaves the handle in gattIdMap.
            if (BluetoothLeService.this.gattIdMap.get(gatt) != null && ((Integer) BluetoothLeService.this.gattIdMap.get(gatt)).intValue() != BluetoothLeService.connectAttemptCounter.get()) {
                return;
            }
            // If the hardware was turned off in the meantime, the handle is closed instead of
            // being set up.
            if (BluetoothLeService.this.blackBoxStatus.status == BlackboxState.HW_TURN_OFF) {
                BluetoothLeService.this.closeGatt();
                return;
            }
            StringBuilder stringBuilder;
            if (status == 0) {
                stringBuilder = new StringBuilder();
                stringBuilder.append("onServicesDiscovered received: BluetoothGatt.GATT_SUCCESS address: ");
                stringBuilder.append(BluetoothLeService.this.remoteDevice.getAddress());
                LogHelper.logDebug(stringBuilder.toString());
                // initGattCharacteristic handles its own failures, so only the success path
                // continues here; a discovery error status is only logged.
                if (BluetoothLeService.this.initGattCharacteristic(gatt)) {
                    // The connecting timer is cleared so that onConnectingTick counts from 0
                    // again. Reading then starts with the shared ChunkSender and this service as
                    // listener.
                    BluetoothLeService.this.connectingElapsedMs = 0;
                    BluetoothLeService.this.setStatus(blackBoxStatus.status, 32);
                    BlackboxManager.getInstance().startReading(BluetoothLeService.this.getChunkSender(), BluetoothLeService.this);
                }
            } else {
                stringBuilder = new StringBuilder();
                stringBuilder.append("onServicesDiscovered received Error: ");
                stringBuilder.append(status);
                LogHelper.logDebug(stringBuilder.toString());
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        }
    }

    public int getChunkSize() {
        return chunkSize;
    }

    // One GattCallback is created here and reused for every connectGatt call, which is why attempt
    // numbers are needed to tell handles apart.
    public BluetoothLeService(Service context, Intent intent) {
        super(context, intent);
        this.chunkSize = 15;
        this.gattIdMap = new ArrayMap();
        this.connectionState = ConnectionState.NONE;
        this.gattCallback = new GattCallback();
    }

    // Disconnects and closes the current handle and drops the reference. Repeat calls do nothing
    // until reconnectDevice sets CONNECTING again.
    private synchronized void closeGatt() {
        if (this.connectionState == ConnectionState.CLOSE) {
            return;
        }
        LogHelper.logDebug("closeGatt............");
        if (this.bluetoothGatt != null) {
            this.bluetoothGatt.disconnect();
            this.bluetoothGatt.close();
        }
        this.bluetoothGatt = null;
        this.connectionState = ConnectionState.CLOSE;
    }

    // Writes the disconnect state and reason straight into blackBoxStatus instead of going through
    // setStatus, then closes the handle and shuts the manager down.
    private void disconnectAndReport() {
        blackBoxStatus.status = BlackboxState.BLACKBOX_DISCONNECT;
        blackBoxStatus.reason = DISCONNECT_CODE;
        closeGatt();
        BlackboxManager.getInstance().shutdown();
    }

    // Entry point for connecting. While BlackboxManager is running it only logs; otherwise it
    // clears connected and starts a connect.
    private synchronized void connectDevice2() {
        if (BlackboxManager.getInstance().isRunning()) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("connectDevice: isRunning: ");
            stringBuilder.append(BlackboxManager.getInstance().isRunning());
            stringBuilder.append("; getState() = ");
            stringBuilder.append(BlackboxManager.getInstance().getState());
            LogHelper.logDebugFor(getClass(), stringBuilder.toString());
            return;
        }
        this.connected = false;
        reconnectDevice();
    }

    // Asks the handle to disconnect but keeps both the handle and the reference, so
    // reconnectDevice can call connect() on it again. A second call before a new connect is
    // skipped, and a null handle still moves the state to DISCONNECT.
    private void disconnectGatt(BluetoothGatt gatt) {
        if (this.connectionState == ConnectionState.DISCONNECT) {
            return;
        }
        LogHelper.logDebug("disconnectGatt............");
        if (gatt != null) {
            gatt.disconnect();
        }
        connectionState = ConnectionState.DISCONNECT;
    }

    // Returns early if connectDevice() reports false. Otherwise it clears the buffer, marks the
    // state as connecting and resets the timer before opening a link.
    private synchronized void reconnectDevice() {

        LogHelper.logDebug("reconnectDevice reconnectDevice..................");
        if (!connectDevice()) {
            return;
        }
        clearBuffer();
        setStatus(BlackboxState.BLACKBOX_CONNECTING, 16);
        this.connectingElapsedMs = 0;
        this.connectionState = ConnectionState.CONNECTING;
        // An existing handle is reconnected in place when connect() accepts it. It keeps its
        // attempt number, so no new number is issued.
        if (this.bluetoothGatt != null && this.bluetoothGatt.connect()) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("reconnectDevice Kết nối lại thành công MAC: ");
            stringBuilder.append(this.remoteDevice.getAddress());
            LogHelper.logDebug(stringBuilder.toString());
            return;
        }
        // Otherwise a new attempt number is taken before the old handle is closed, so any late
        // events from the old handle are seen as stale.
        int currentId = connectAttemptCounter.incrementAndGet();
        if (this.bluetoothGatt != null) {
            this.bluetoothGatt.close();
        }
        // connectGatt is called with autoConnect false, and the new handle is tagged with the
        // current attempt number so the callback accepts its events.
        this.bluetoothGatt = this.remoteDevice.connectGatt(service.getApplicationContext(), false, this.gattCallback);
        this.gattIdMap.put(this.bluetoothGatt, currentId);
    }

    // Used for setup failures and turn-off. It moves to HW_TURN_OFF with the given reason, a state
    // the callbacks check before acting, then closes the handle and shuts the manager down.
    protected void handleConnectFail(int reason) {
        LogHelper.logDebug("connectFail............");
        setStatus(BlackboxState.HW_TURN_OFF, reason);
        closeGatt();
        BlackboxManager.getInstance().shutdown();
    }

    // Reports BLACKBOX_DISCONNECT with DISCONNECT_CODE and shuts the manager down before
    // disconnecting, leaving the handle open for reuse.
    protected void handleDisconnect(BluetoothGatt gatt) {
        setStatus(BlackboxState.BLACKBOX_DISCONNECT, DISCONNECT_CODE);
        BlackboxManager.getInstance().shutdown();
        disconnectGatt(gatt);
    }

    // Creates the ChunkSender on first use and stores it in the inherited packetQueue, so later
    // calls return the same instance.
    public PacketQueue getChunkSender() {
        if (this.packetQueue == null) {
            this.packetQueue = new ChunkSender();
        }
        return this.packetQueue;
    }

    @Override
    public void handleTaskRemoved(Intent rootIntent) {
    }

    public UUID getCharacteristicUuid() {
        return CHARACTERISTIC_UUID;
    }

    public UUID getDescriptorUuid() {
        return CLIENT_CONFIG_UUID;
    }

    public UUID getServiceUuid() {
        return SERVICE_UUID;
    }

    // Full teardown: closes the handle, stops the manager and clears the buffer. onDestroy and
    // both wrong-plate and wrong-code stops end here.
    @Override
    public synchronized void stopConnection() {
        LogHelper.logDebug("stopConnection bluetoothConnection");
        closeGatt();
        BlackboxManager.getInstance().shutdown();
        clearBuffer();
    }

    // Runs after a successful discovery. It finds the service, then the characteristic, turns on
    // notifications for it locally and writes the enable value to its configuration descriptor. A
    // missing service, characteristic or descriptor fails with reason 2048 through
    // handleConnectFail; a rejected descriptor write goes through handleDisconnect.
    public boolean initGattCharacteristic(BluetoothGatt gatt) {
        StringBuilder stringBuilder;
        BluetoothGattService gattService = gatt.getService(getServiceUuid());
        if (gattService == null) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("initGattCharacteristic: Service not available: ");
            stringBuilder.append(getServiceUuid());
            LogHelper.logDebug(stringBuilder.toString());
            handleConnectFail(2048);
            return false;
        }
        this.gattCharacteristic = gattService.getCharacteristic(getCharacteristicUuid());
        if (this.gattCharacteristic == null) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("initGattCharacteristic: Characteristic not available: ");
            stringBuilder.append(getCharacteristicUuid());
            LogHelper.logDebug(stringBuilder.toString());
            handleConnectFail(2048);
            return false;
        }
        this.gattCharacteristic.setWriteType(1);
        // setCharacteristicNotification only enables delivery on this side; the descriptor write
        // below is what asks the remote device to send notifications.
        gatt.setCharacteristicNotification(this.gattCharacteristic, true);
        BluetoothGattDescriptor desc = this.gattCharacteristic.getDescriptor(getDescriptorUuid());
        if (desc == null) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("initGattCharacteristic: descriptor not available: ");
            stringBuilder.append(getDescriptorUuid());
            LogHelper.logDebug(stringBuilder.toString());
            handleConnectFail(2048);
            return false;
        }
        desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        boolean writeDescStatus = gatt.writeDescriptor(desc);
        if (!writeDescStatus) {
            LogHelper.logDebug("initGattCharacteristic: writeDescriptor không thành công");
            handleDisconnect(gatt);
        }
        // True only means the descriptor write was started; its completion arrives in
        // onDescriptorWrite, which does nothing with it.
        return writeDescStatus;
    }

    // Stops the manager before closing the handle, the reverse of the order in stopConnection, and
    // leaves the buffer untouched.
    @Override
    public void stopConnectionOnReset() {
        super.stopConnectionOnReset();
        BlackboxManager.getInstance().shutdown();
        closeGatt();
    }

    public boolean isDataCharacteristic(BluetoothGattCharacteristic characteristic) {
        return CHARACTERISTIC_UUID.equals(characteristic.getUuid());
    }

    @Override
    public void stopConnectionOnWrongPlate() {
        super.stopConnectionOnWrongPlate();
        stopConnection();
    }

    @Override
    public void stopConnectionOnWrongXnCode() {
        super.stopConnectionOnWrongXnCode();
        stopConnection();
    }

    // Writes one chunk through the bluetoothGatt field; the gatt argument is not read. Null or
    // empty data returns false without writing. If setup has produced no characteristic or handle,
    // the session is reported disconnected and false is returned; if Android refuses to start the
    // write, BluetoothWriteException is thrown. True only means the write was started, and its
    // status arrives later in onCharacteristicWrite.
    public boolean writeData(BluetoothGatt gatt, byte[] data) throws BluetoothWriteException {
        if (data != null) {
            if (data.length > 0) {
                StringBuilder stringBuilder;
                if (this.gattCharacteristic == null || this.bluetoothGatt == null) {
                    stringBuilder = new StringBuilder();
                    stringBuilder.append("initGattCharacteristic: chưa khởi tạo mGattCharacteristic: ");
                    stringBuilder.append(this.gattCharacteristic);
                    stringBuilder.append(";mBluetoothGatt = ");
                    stringBuilder.append(this.bluetoothGatt);
                    LogHelper.logDebug(stringBuilder.toString());
                    handleDisconnect(this.bluetoothGatt);
                    return false;
                }
                this.gattCharacteristic.setValue(data);
                if (!this.bluetoothGatt.writeCharacteristic(this.gattCharacteristic)) {
                    throw new BluetoothWriteException("Lỗi không gửi được bản tin");
                }
                return true;
            }
        }
        return false;
    }

    // A result of 1 from the base class ends handling here; any other result goes on to connect
    // and returns 0.
    @Override
    public int handleIntent(Intent intent) {
        if (super.handleIntent(intent) == 1) {
            return 1;
        }
        connectDevice2();
        return 0;
    }

    // Adds elapsedTime to the connecting timer. Once the total reaches 10000, the timer is reset
    // and the link is dropped and reported; for example, ticks of 2000 trigger on the fifth call.
    // The log shows the value before this tick is added.
    @Override
    public void onConnectingTick(int elapsedTime) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("handleInCaseConnecting connectingRetryTimeout: ");
        stringBuilder.append(this.connectingElapsedMs);
        LogHelper.logDebug(stringBuilder.toString());
        this.connectingElapsedMs += (long) elapsedTime;
        if (this.connectingElapsedMs >= 10000) {
            this.connectingElapsedMs = 0;
            disconnectAndReport();
        }
    }

    // Always returns true, and as a side effect sets tickAccumulator to pingIntervalMs and clears
    // ackWaitTime.
    @Override
    public boolean isReady() {
        this.tickAccumulator = this.pingIntervalMs;
        this.ackWaitTime = 0;
        return true;
    }

    // After the base handling, tries to connect again unless the manager is still running.
    @Override
    protected void handleDisconnected(int val) {
        super.handleDisconnected(val);
        connectDevice2();
    }

    // Clears the connecting timer before the turn-off teardown in handleConnectFail.
    @Override
    protected void turnOffWithReason(int reason) {
        this.connectingElapsedMs = 0;
        handleConnectFail(reason);
    }

    // If the adapter is enabled again, scanning restarts; otherwise restoreBluetooth is called.
    @Override
    void onBluetoothOff(Intent intent) {
        if (this.bluetoothAdapter.isEnabled()) {
            startScan();
            return;
        }
        restoreBluetooth();
        LogHelper.logDebug("handleTurnOffBluetooth connectDevice thiết bị turn off");
    }

    // Called when sending finishes; it clears the buffer and the connected flag and resets
    // ackWaitTime.
    @Override
    public void onFinished(BlackBoxTransportListener.SendListener listener, Object data) {
        LogHelper.logDebug(getClass().getSimpleName() + " onFinishThreadSending ..................");
        clearBuffer();
        this.connected = false;
        this.ackWaitTime = 0;
    }

    @Override
    public void onDestroy() {
        stopConnection();
        super.onDestroy();
    }

    @Override
    public void restartConnection(ServiceEvent evt) {
        super.restartConnection(evt);
        disconnectAndReport();
    }

    @Override
    void scanFoundDevice() {
        // A turn-off with reason 32768 or 65536 is changed to BLACKBOX_DISCONNECT when the device
        // is found again, while other turn-off reasons stay. The adapter is enabled if needed
        // before the base handling runs.
        if (blackBoxStatus.status == BlackboxState.HW_TURN_OFF
                && (blackBoxStatus.reason == 32768 || blackBoxStatus.reason == 65536)) {
            blackBoxStatus.status = BlackboxState.BLACKBOX_DISCONNECT;
        }
        if (!bluetoothAdapter.isEnabled()) bluetoothAdapter.enable();
        super.scanFoundDevice();
    }

    // Does nothing when scanState is 4. It uses BluetoothLeScanner when BleSupport allows and the
    // older startLeScan otherwise; each callback is created once and reports every device to
    // checkSignDevice, tagged 2 or 1 by API. A timer then calls onScanFinished after
    // SCAN_PERIOD_MS.
    @Override
    protected void startScan() {
        if (scanState == 4) {
            return;
        }
        super.startScan();
        if (BleSupport.isSupported()) {
            BluetoothLeScanner scanner = this.bluetoothAdapter.getBluetoothLeScanner();
            // With no scanner available, this returns after the base start, so no scan runs and no
            // finish timer is scheduled.
            if (scanner == null) {
                return;
            }
            if (this.scanCallback == null) {
                this.scanCallback = new ScanCallback() {
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        checkSignDevice(result.getDevice(), 2);
                    }
                };
            }

            onScanStarted();
            scanner.startScan(this.scanCallback);
        } else {
            if (leScanCallback == null)
                leScanCallback = (device, i, bytes) -> checkSignDevice(device, 1);
            onScanStarted();
            bluetoothAdapter.startLeScan(leScanCallback);
        }
        // new Handler() binds to the calling thread's Looper. Clearing pending messages keeps at
        // most one onScanFinished queued, so a restart gives the scan a fresh 5000 ms.
        if (this.scanHandler == null) {
            this.scanHandler = new Handler();
        } else {
            scanHandler.removeCallbacksAndMessages(null);
        }
        this.scanHandler.postDelayed(this::onScanFinished, (long) SCAN_PERIOD_MS);

    }

    // Always cancels the pending onScanFinished, but stops an active scan only when scanState is
    // 2. The callback passed to stop is the same object used to start, which Android needs to
    // match the scan.
    @Override
    protected void stopScan() {
        if (this.scanHandler != null) {
            this.scanHandler.removeCallbacksAndMessages(null);
        }
        if (scanState != 2) return;
        super.stopScan();
        if (BleSupport.isSupported()) {
            if (this.scanCallback == null) {
                return;
            }
            BluetoothLeScanner scanner = this.bluetoothAdapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(this.scanCallback);
            }
        } else if (this.leScanCallback != null) {
            bluetoothAdapter.stopLeScan(this.leScanCallback);
        }
    }
}
