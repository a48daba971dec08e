/** Stand-in for the Cast framework's provider of extra session kinds (none are made here). */
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
