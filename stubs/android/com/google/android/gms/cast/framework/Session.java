package com.google.android.gms.cast.framework;

/** Stand-in for the Cast framework's session: connected or not. */
public abstract class Session {

    boolean connected;

    public boolean isConnected() {
        return connected;
    }
}
