package com.google.android.gms.common.api;

/** Stand-in for a Play services API descriptor, the key that GoogleApiClient.Builder.addApi takes. */
public final class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {

        interface HasOptions extends ApiOptions {
        }
    }
}
