/*
 * Contract for objects restored to a starting state by one reset call.
 */
package com.peltafen.sdriver.main.common;

public interface Resettable {
    void reset();
}
