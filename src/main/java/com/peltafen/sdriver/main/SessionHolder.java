/*
 * A lazily created process-wide holder for the current TrackingType session and a public enabled
 * flag, read and written through getInstance.
 */
package com.peltafen.sdriver.main;

import unnamed.AppContext;
import unnamed.TrackingType;

public class SessionHolder {

    private static SessionHolder ourInstance;
    public boolean enabled;
    private TrackingType session;

    private SessionHolder() {
    }

    /**
     * The second null check inside the lock means a thread that waited on the lock reuses the
     * instance the first thread created; the lock is taken on AppContext.class, not on this class.
     */
    public static SessionHolder getInstance() {
        if (ourInstance == null) {
            synchronized (AppContext.class) {
                if (ourInstance == null) {
                    ourInstance = new SessionHolder();
                }
            }
        }
        return ourInstance;
    }

    public TrackingType getSession() {
        return session;
    }

    public void setSession(TrackingType session) {
        this.session = session;
    }
}
