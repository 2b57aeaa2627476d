/*
 * Lists the black box connection states: hardware off, disconnected, connected and connecting.
 */
package com.peltafen.module.blackbox;

public enum BlackboxState {

    HW_TURN_OFF,

    BLACKBOX_DISCONNECT,

    BLACKBOX_CONNECTED,

    BLACKBOX_CONNECTING;

}
