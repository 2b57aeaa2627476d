/*
 * Defines the callbacks that BlackboxManager's worker thread drives. isReady decides whether the
 * loop starts, onDataReceived gets each buffer drained from the queue, waitForDelay runs when
 * nothing is queued to send, and onFinished reports why the loop ended.
 */
package com.peltafen.module.blackbox;

import unnamed.BluetoothWriteException;

public interface BlackBoxTransportListener {

    boolean isReady();

    void onDataReceived(byte[] buffer);

    void waitForDelay(long timeout) throws BluetoothWriteException;

    void onFinished(SendListener collectorState, Object senderState);

    /**
     * Exit status passed to onFinished. Enum constants are single shared instances, so a message
     * set on one constant is seen by every user of it.
     */
    enum SendListener {

        NONE,

        READ_FAIL,

        FAIL_IO,

        SEND_FAIL;

        private String message;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

}
