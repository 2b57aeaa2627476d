/*
 * Runs one background thread that pumps a PacketQueue. On each pass it sends the next queued
 * payload, or asks the listener to wait when none is queued, then hands any received bytes to the
 * listener and sleeps. The instance is a lazily created singleton, but a Thread can be started
 * only once, so run clears the static instance when it exits and the next getInstance builds a
 * fresh thread. startReading or startListening must set the callback before the thread starts,
 * because run calls it first thing. shutdown stops the loop, disconnects the queue and interrupts
 * the sleep between passes.
 */
package com.peltafen.module.blackbox;

import java.io.IOException;

import unnamed.BluetoothWriteException;
import unnamed.LogHelper;

public class BlackboxManager extends Thread {
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile BlackboxManager instance;
    public static final int DEFAULT_DELAY_MS = 300;

    private PacketQueue packetSource;
    private BlackBoxTransportListener callback;
    private volatile boolean running = false;

    private BlackboxManager() {
        this.running = false;
    }

    public static BlackboxManager getInstance() {
        if (instance == null) {
            synchronized (BlackboxManager.class) {
                if (instance == null) {
                    instance = new BlackboxManager();
                }
            }
        }
        return instance;
    }

    /**
     * Copies everything currently buffered in the queue into an array of exactly that size and
     * passes it to the callback. An IOException is rethrown so that run ends with FAIL_IO; any
     * other exception, including one thrown by the callback, is only logged and the loop goes on.
     */
    private synchronized void readPacket(final PacketQueue packet) throws IOException {
        try {
            if (packet != null && packet.size() > 0) {
                final byte[] buffer = new byte[packet.size()];
                packet.getPacketSize(buffer);
                callback.onDataReceived(buffer);
            }
        } catch (final IOException i) {
            throw i;
        } catch (final Exception e) {
            LogHelper.logBb("Run on Read thread : " + e.toString());
        }
    }

    public boolean isRunning() {
        // Gives false before the thread has started, because the NEW state check fails whatever
        // the flag holds.
        return this.running && this.getState() != State.NEW;
    }

    /**
     * Acts only while the loop flag is set. Clearing the flag ends the loop at its next check, and
     * interrupt cuts short the sleep between passes. The static sleep(100) pauses the calling
     * thread, not the worker.
     */
    public void shutdown() {
        if (!this.running) {
            return;
        }
        LogHelper.logBb("killThread Thread BB............................");
        this.running = false;
        if (packetSource != null) packetSource.disconnect();
        try {
            interrupt();
            sleep(100);
        } catch (final InterruptedException e) {
        }
    }

    public void setPacketSource(final PacketQueue source) {
        packetSource = source;
    }

    /**
     * The flag is cleared here and set again in run from callback.isReady. The queue is cleared so
     * that stale bytes are not sent or delivered. If this Thread object was already started, start
     * throws, and the method logs, calls shutdown and returns false.
     */
    public synchronized boolean startReading(final PacketQueue source, BlackBoxTransportListener callback) {
        try {
            this.running = false;
            this.callback = callback;
            this.packetSource = source;
            this.packetSource.clearQueue();
            this.setPriority(Thread.MIN_PRIORITY);
            super.start();
            return true;
        } catch (final IllegalThreadStateException ie) {
            LogHelper.logBb(ie.getMessage());
        }
        shutdown();
        return false;
    }

    /**
     * Neither sets nor clears the queue, so it relies on an earlier setPacketSource. Without a
     * source, the loop in run exits at once. If the thread was already started, it returns false
     * without logging.
     */
    public synchronized boolean startListening(BlackBoxTransportListener callback) {
        try {
            this.callback = callback;
            this.setPriority(Thread.MIN_PRIORITY);
            super.start();

            return true;
        } catch (final IllegalThreadStateException ie) {

        }
        return false;
    }

    @Override
    public void run() {
        BlackBoxTransportListener.SendListener state = BlackBoxTransportListener.SendListener.NONE;
        // The loop runs only if the listener reports it is ready. isOK keeps that answer so that
        // onFinished is called only for a run that actually began.
        running = callback.isReady();
        boolean isOK = running;
        int delayTime = DEFAULT_DELAY_MS;
        try {
            while (this.running && packetSource != null) {
                try {
                    final byte[] payload = packetSource.pollNext();
                    if (payload != null) {
                        packetSource.sendBytes(payload);
                        // After a send, the next pause length comes from getQueueLimit instead of
                        // the default 300 ms.
                        delayTime = packetSource.getQueueLimit();
                    } else {
                        delayTime = DEFAULT_DELAY_MS;
                        // waitForDelay may throw BluetoothWriteException, which ends the loop with
                        // state NONE.
                        callback.waitForDelay(delayTime);
                    }
                    readPacket(packetSource);
                } catch (IOException e) {
                    LogHelper.logDebugFor(this.getClass(), e.toString());
                    state = BlackBoxTransportListener.SendListener.FAIL_IO;
                    break;
                } catch (BluetoothWriteException e) {
                    LogHelper.logDebugFor(this.getClass(), e.toString());
                    state = BlackBoxTransportListener.SendListener.NONE;
                    break;
                } catch (Exception e) {
                    LogHelper.logValue(e);
                    state = BlackBoxTransportListener.SendListener.NONE;
                }
                try {
                    Thread.sleep(delayTime);
                } catch (InterruptedException e) {
                    state = BlackBoxTransportListener.SendListener.NONE;
                    break;
                }
            }

        } finally {
            // Clearing the instance lets getInstance create a new thread that can be started,
            // since this one cannot start again.
            instance = null;
            running = false;
        }
        // Called after the finally block, so running is already false when the listener hears the
        // result.
        if (isOK) callback.onFinished(state, null);
    }
}
