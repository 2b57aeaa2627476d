/*
 * Callback that receives a duration and a distance as two ints.
 */
package com.peltafen.sdriver.main.common;

public interface IntPairListener {

    void onSizeChanged(int duration, int distance);
}
