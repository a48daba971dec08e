/** Stand-in for a pending result that may already be done (the silent sign-in's answer). */
package com.google.android.gms.common.api;

public abstract class OptionalPendingResult<R extends Result> {

    public abstract boolean isDone();

    public abstract R get();

    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
