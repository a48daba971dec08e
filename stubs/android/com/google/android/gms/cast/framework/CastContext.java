/**
 * Stand-in for the Cast framework's shared context: configured by the OptionsProvider that the
 * manifest names; the receiver named by the system property stub.cast.receiver is the one device.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CastContext {

    private static CastContext instance;

    private final Context context;
    private final CastOptions castOptions;
    /**
     * The one receiver comes from a system property here; the real context discovers devices on
     * the network.
     */
    private final String receiver = System.getProperty("stub.cast.receiver");
    private final SessionManager sessionManager = new SessionManager(this);
    private final List<CastStateListener> castStateListeners = new ArrayList<>();
    private int castState;
    final Set<String> shownOverlays = new HashSet<>();

    private CastContext(Context context) {
        this.context = context;
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String name = metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME");
            OptionsProvider provider = (OptionsProvider) Class.forName(name).getDeclaredConstructor().newInstance();
            castOptions = provider.getCastOptions(context);
        } catch (Exception e) {
            throw new IllegalStateException("No usable OptionsProvider in the manifest", e);
        }
        castState = hasReceiver() ? CastState.NOT_CONNECTED : CastState.NO_DEVICES_AVAILABLE;
    }

    /** One context per application (a new Application, as in a new process, gets a new one). */
    public static CastContext getSharedInstance(Context context) {
        Context application = context.getApplicationContext();
        // A different application context replaces the shared instance here; the real context
        // keeps one instance for the process.
        if (instance == null || instance.context != application) {
            instance = new CastContext(application);
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public void addCastStateListener(CastStateListener listener) {
        castStateListeners.add(listener);
    }

    public void removeCastStateListener(CastStateListener listener) {
        castStateListeners.remove(listener);
    }

    /** Only devices older than Jelly Bean route volume keys here; none are. */
    public boolean onDispatchVolumeKeyEventBeforeJellyBean(KeyEvent event) {
        return false;
    }

    /** Only devices older than Ice Cream Sandwich need this; none are. */
    public void registerLifecycleCallbacksBeforeIceCreamSandwich(FragmentActivity activity, Bundle savedInstanceState) {
    }

    public CastOptions getCastOptions() {
        return castOptions;
    }

    boolean hasReceiver() {
        return receiver != null && !receiver.isEmpty();
    }

    /** Called on the main looper. */
    void setCastState(int state) {
        if (state != castState) {
            castState = state;
            for (CastStateListener listener : new ArrayList<>(castStateListeners)) {
                listener.onCastStateChanged(state);
            }
        }
    }
}
