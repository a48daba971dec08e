/** Stand-in for the Cast framework's session: connected or not. */
package com.google.android.gms.cast.framework;

public abstract class Session {

    boolean connected;

    public boolean isConnected() {
        return connected;
    }
}
