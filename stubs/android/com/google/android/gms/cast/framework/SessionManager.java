/** Stand-in for the Cast framework's session manager: one session at a time, on the named receiver. */
package com.google.android.gms.cast.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SessionManager {

    private final CastContext castContext;
    private final Map<SessionManagerListener, Class> listeners = new LinkedHashMap<>();
    private CastSession session;

    SessionManager(CastContext castContext) {
        this.castContext = castContext;
    }

    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.put(listener, sessionClass);
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return session;
    }

    /** The Cast button's tap: starts a session, or ends the one there is. */
    void toggleSession() {
        final CastSession current = session;
        final Handler handler = new Handler(Looper.getMainLooper());
        if (current == null) {
            final CastSession started = new CastSession();
            session = started;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    castContext.setCastState(CastState.CONNECTING);
                    for (SessionManagerListener listener : listenersFor(started)) {
                        listener.onSessionStarting(started);
                    }
                }
            });
            // Start always succeeds here, so the start-failed, resume and suspend callbacks are
            // never called, unlike the real manager.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    started.connected = true;
                    castContext.setCastState(CastState.CONNECTED);
                    String sessionId = UUID.randomUUID().toString();
                    for (SessionManagerListener listener : listenersFor(started)) {
                        listener.onSessionStarted(started, sessionId);
                    }
                }
            });
        } else {
            session = null;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (SessionManagerListener listener : listenersFor(current)) {
                        listener.onSessionEnding(current);
                    }
                    current.connected = false;
                    castContext.setCastState(CastState.NOT_CONNECTED);
                    for (SessionManagerListener listener : listenersFor(current)) {
                        listener.onSessionEnded(current, 0);
                    }
                }
            });
        }
    }

    private List<SessionManagerListener> listenersFor(Session session) {
        List<SessionManagerListener> found = new ArrayList<>();
        for (Map.Entry<SessionManagerListener, Class> entry : listeners.entrySet()) {
            if (entry.getValue().isInstance(session)) {
                found.add(entry.getKey());
            }
        }
        return found;
    }
}
