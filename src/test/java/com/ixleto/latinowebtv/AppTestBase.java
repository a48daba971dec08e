/*
 * Base for the app's Robolectric tests. Before each test, resetState clears the per-test stub
 * properties, restores the default Google account, signs out of Firebase, reactivates remote
 * config and empties the database, so no test sees another's data. The helpers drive the main
 * looper by hand: idle runs queued main-thread work, and waitFor alternates it with sleeps while
 * background threads finish. read and signIn call idle themselves, so their results are ready on
 * return.
 */
package com.ixleto.latinowebtv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixleto.latinowebtv.model.Playlist;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import replacement.ReplacementServer;

/**
 * Runs each test on Robolectric with the replacement server on this machine: the API's address
 * (remote config's lwtv_api) and the HTTP proxy point at it. Settings and stand-ins start clean.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String ACCOUNT = "ana@example.com";

    @BeforeClass
    public static void startServer() throws Exception {
        // The property doubles as a once-only flag: only the first test class in the JVM starts
        // the server, and later classes reuse it.
        if (System.getProperty("stub.remoteconfig.lwtv_api") == null) {
            ReplacementServer server = ReplacementServer.start().useAsProxy();
            System.setProperty("stub.remoteconfig.lwtv_api", "http://127.0.0.1:" + server.port());
        }
    }

    @Before
    public void resetState() {
        // Single tests set these to change behaviour; clearing them keeps one test's setting out
        // of the next.
        for (String key : new String[] {"stub.playServices", "stub.auth.error", "stub.cast.receiver",
                "stub.tv.names", "stub.tv.pairing", "stub.tv.pin", "stub.config.error"}) {
            System.clearProperty(key);
        }
        // Reset to ACCOUNT before every test, since a test may choose another account.
        System.setProperty("stub.google.account", ACCOUNT);
        FirebaseAuth.getInstance().signOut();
        // The API's address, as an earlier run of the app fetched and activated it.
        FirebaseRemoteConfig.getInstance().fetch();
        idle();
        FirebaseRemoteConfig.getInstance().activateFetched();
        // Writing null at the root removes every node, so each test starts with an empty database.
        FirebaseDatabase.getInstance().getReference().setValue(null);
        idle();
    }

    protected static void idle() {
        // Runs every task queued on the main looper, including callbacks that Firebase and
        // background threads post there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work (Volley, Retrofit) finish and delivers what it posts, up to 10 s. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s limit. On timeout the loop just ends, and the caller's
        // own assertion reports the failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    protected static void signIn(String email) {
        // The email is passed as the ID token; idle lets sign-in complete before returning.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(email, null));
        idle();
    }

    protected static String uid() {
        // Throws if nobody is signed in, so call it only after signIn.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** What the database holds at a path, as a single read gives it. */
    protected static DataSnapshot read(String path) {
        // A one-element array, because the anonymous listener can only write through an
        // effectively final variable.
        DataSnapshot[] got = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                got[0] = snapshot;
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        // The snapshot is delivered on the main looper, so without idle got[0] would still be
        // null; onCancelled also leaves it null.
        idle();
        return got[0];
    }

    protected static List<Playlist> savedLists() {
        List<Playlist> lists = new ArrayList<>();
        // Maps each child of save-lists/<uid> to a Playlist, in the order the snapshot gives them.
        for (DataSnapshot s : read("save-lists/" + uid()).getChildren()) lists.add(s.getValue(Playlist.class));
        return lists;
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        // A view that is not visible hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) return found;
        // Empty texts are skipped; buttons and edit fields are TextViews too, so their text is
        // collected as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
