/** Stand-in for a Play services API descriptor, the key that GoogleApiClient.Builder.addApi takes. */
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {

        interface HasOptions extends ApiOptions {
        }
    }
}
