// Stand-in for Firebase Auth: signs in the Google account a credential carries (its id token is the e-mail).
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseNetworkException;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    /**
     * Held only in memory; the real signed-in user survives app restarts.
     */
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    // Setting stub.auth.error: "disabled" or "network" makes the sign-in fail with that error.
    public Task<AuthResult> signInWithCredential(final AuthCredential credential) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            // Failure comes from a system property here.
            String error = System.getProperty("stub.auth.error", "");
            if (error.equals("disabled")) {
                source.setException(new FirebaseAuthInvalidUserException("The user account has been disabled."));
            } else if (error.equals("network")) {
                source.setException(new FirebaseNetworkException("A network error has occurred."));
            } else {
                FirebaseUser was = currentUser;
                // The id token is taken as the user's e-mail here; the real service verifies the
                // token.
                currentUser = new FirebaseUser(credential.idToken);
                if (was == null || !was.getUid().equals(currentUser.getUid())) {
                    for (AuthStateListener l : new ArrayList<>(listeners)) l.onAuthStateChanged(this);
                }
                source.setResult(new AuthResult() {
                });
            }
        });
        return source.getTask();
    }

    public void signOut() {
        currentUser = null;
        for (AuthStateListener l : new ArrayList<>(listeners)) l.onAuthStateChanged(this);
    }

    public void addAuthStateListener(final AuthStateListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listeners.contains(listener)) listener.onAuthStateChanged(this);
        });
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }
}
