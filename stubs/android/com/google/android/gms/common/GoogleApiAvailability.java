/** Stand-in for Play services availability: missing when the setting stub.playServices is "missing". */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Reads a system property, not the installed Play services.
        return "missing".equals(System.getProperty("stub.playServices"))
                ? ConnectionResult.SERVICE_MISSING : ConnectionResult.SUCCESS;
    }

    public Task<Void> makeGooglePlayServicesAvailable(Activity activity) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        final int code = isGooglePlayServicesAvailable(activity);
        // No update dialog is shown; missing services just fail the task.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (code == ConnectionResult.SUCCESS) {
                    source.setResult(null);
                } else {
                    source.setException(new ApiException(new Status(code)));
                }
            }
        });
        return source.getTask();
    }
}
