/*
 * Splits an incoming byte stream into packets and moves every callback onto the main thread.
 * handleBytes feeds bytes to the PacketStreamParser base, built with Packet.MAGIC_MARKER, and the
 * overrides here supply a 24-byte header and a payload length read at offset 19. onPacket parses
 * each frame, and publish posts the packet as MSG_DISPATCH. handleMessage runs on the main looper
 * and turns MSG_DISPATCH into onMessage, MSG_RESPONSE into the packet listener's onResult and
 * MSG_STOP into onReady, so subclasses get packets in posting order on one thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.WorkerThread;

import com.peltafen.base.base.BaseActivity;

public abstract class ActivityMessageHandler extends PacketStreamParser implements MessageListener, Handler.Callback {

    public static final int MSG_DISPATCH = 0;
    public static final int MSG_RESPONSE = 1;
    public static final int MSG_STOP = 2;

    protected Handler handler;

    public ActivityMessageHandler(BaseActivity activity) {
        super(Packet.MAGIC_MARKER);
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public void sendMessage(Packet packet) {
        Message.obtain(handler, MSG_DISPATCH, packet).sendToTarget();
    }

    @Override
    @WorkerThread
    public boolean dispatch(int requestId, Packet response) {
        // Only packets that carry a listener and are not UPDATE_STATE are posted; false tells the
        // caller that nothing was queued.
        if (response.getListener() != null && response.messageType != MessageType.UPDATE_STATE) {
            Message.obtain(handler,
                    MSG_RESPONSE,
                    requestId,
                    0,
                    response)
                    .sendToTarget();
            return true;
        }
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_RESPONSE) {
            Packet packet = (Packet) msg.obj;
            Packet.SendStatus status = Packet.SendStatus.fromCode(msg.arg1);
            packet.getListener().onResult(status, packet);
        } else if (msg.what == MSG_DISPATCH) {
            onMessage((Packet) msg.obj);
        } else if (msg.what == MSG_STOP) {
            onReady();
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }

    @Override
    @WorkerThread
    public void requestStop() {
        handler.sendEmptyMessage(MSG_STOP);
    }

    @Override
    @WorkerThread
    public synchronized <T> void handleBytes(byte[] data) {
        feed(data);
    }

    @Override
    public int getPayloadLength(byte[] packet) {
        return ByteUtils.readInt(packet, 19);
    }

    @Override
    public void onInvalidPacket(byte[] packet) {
        LogHelper.logBytes(packet);
        LogHelper.logBytes(ConnectionManager.getInstance().buffer);
    }

    @Override
    public Object onPacket(byte[] packet) {
        try {
            Packet t = Packet.parse(packet);
            if (t != null) {
                publish(t);
            }
            return t;
        } catch (Exception e) {
            LogHelper.logDebugError("", e);
            return null;
        }
    }

    public synchronized void publish(Packet packet) {
        LogHelper.logTcpMessage(packet);
        sendMessage(packet);
    }

    @Override
    public int getHeaderLength() {
        return 24;
    }

    public abstract void onMessage(Packet packet);

    protected abstract void onReady();
}
