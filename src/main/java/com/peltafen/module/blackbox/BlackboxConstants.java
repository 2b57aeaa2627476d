/*
 * Holds two state codes, idle 0 and active 1, and a marker annotation that is kept only in source
 * and dropped at compile time.
 */
package com.peltafen.module.blackbox;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class BlackboxConstants {
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;


    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceRetained {
    }

}
