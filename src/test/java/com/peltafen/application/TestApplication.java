package com.peltafen.application;

/**
 * The real Application for Robolectric runs: every step of onCreate runs except the nested main
 * loop, which would block the host's own looper for ever.
 */
public class TestApplication extends Application {
    @Override
    protected void runMainLoop() {
    }
}
