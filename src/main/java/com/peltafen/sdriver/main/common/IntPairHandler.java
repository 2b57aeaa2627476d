/*
 * Callback that receives two int result codes in one call.
 */
package com.peltafen.sdriver.main.common;

public interface IntPairHandler {

    void onPairResult(int resultCode1, int resultCode2);
}
