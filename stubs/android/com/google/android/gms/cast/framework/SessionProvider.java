package com.google.android.gms.cast.framework;

/** Stand-in for the Cast framework's provider of extra session kinds (none are made here). */
public abstract class SessionProvider {
}
