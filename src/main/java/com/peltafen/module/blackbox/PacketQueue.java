/*
 * Base for transports that carry black box packets. Serialized messages are appended to a FIFO of
 * byte arrays and taken from the front by pollNext, while subclasses implement sendBytes to write
 * bytes directly. Queue methods synchronize on the instance, so producers and a sending thread can
 * share it.
 */
package com.peltafen.module.blackbox;

import java.io.IOException;
import java.util.Vector;

import unnamed.BluetoothWriteException;
import unnamed.LogHelper;
import unnamed.TabletMessage;

public abstract class PacketQueue {
    public static final int MAX_PACKET_SIZE = 1024;
    public static final int DEFAULT_QUEUE_LIMIT = 300;

    protected Vector<byte[]> queue = new Vector<>();

    /**
     * Xử lý riêng từng kiểu kết nối
     */
    public abstract boolean sendBytes(byte[] data) throws BluetoothWriteException;
    /**
     * @return Mặc định trả về 0
     */
    public synchronized int size() {
        return 0;
    }

    public synchronized void disconnect() {
        try {
            clearQueue();
        } catch (Exception e) {
            LogHelper.logDebugError("Lỗi xảy ra khi disconnect với server...", e);
        }
    }

    public synchronized byte[] pollNext() {
        // Returns null when empty, so callers can poll without checking first.
        return isEmpty() ? null : queue.remove(0);
    }

    public synchronized void clearQueue() {
        queue.clear();
    }

    public synchronized void enqueuePacket(TabletMessage packet) {
        try {
            LogHelper.logBbMessageNow(packet);
            // If logging or serialization throws, the error is logged and the packet is not
            // queued.
            byte[] data = packet.toBytes();
            queue.add(data);
        } catch (Exception e) {
            LogHelper.logDebug("sendThread: sendMessage " + e.getMessage());
        }
    }

    public synchronized void enqueueBytes(byte[] data) {
        queue.add(data);
    }

    public synchronized boolean isEmpty() {
        return queue.isEmpty();
    }

    public int getQueueLimit() {
        return DEFAULT_QUEUE_LIMIT;
    }
    /**
     * Xử lý riêng từng kiểu kết nối
     * @return Mặc định trả về 0
     */
    public int getPacketSize(byte[] data) throws IOException {
        return 0;
    }
}
