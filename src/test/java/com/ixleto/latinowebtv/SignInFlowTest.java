/*
 * Robolectric tests of the start-up path from InitActivity through SignInActivity or
 * SplashActivity to MainActivity. The helpers start an activity and idle, take the class of the
 * next started activity, list the shown texts, answer the Google sign-in chooser opened from the
 * snackbar, and seed users/<uid> with an isDefaultList flag. System properties named stub.* make
 * Play Services, sign-in or the config fetch fail within a single test. A returning user's route
 * depends on the users node flag and on whether any list is saved under save-lists.
 */
package com.ixleto.latinowebtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.ixleto.latinowebtv.activity.InitActivity;
import com.ixleto.latinowebtv.activity.SignInActivity;
import com.ixleto.latinowebtv.activity.SplashActivity;
import com.ixleto.latinowebtv.model.Playlist;
import com.ixleto.latinowebtv.model.SavedList;
import com.ixleto.latinowebtv.preferences.AppPreferences;
import com.ixleto.latinowebtv.span.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class SignInFlowTest extends AppTestBase {

    /**
     * This text is shown only while no one is signed in and no cached sign-in is under way.
     */
    private static final String PROMPT = "Inicia sesión para guardar tus listas en tus dispositivos";

    private static <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        // Idles after setup so database and auth callbacks started in onCreate have run before the
        // test asserts.
        idle();
        return activity;
    }

    private static String next(Activity activity) {
        // Each call removes the next started intent, so repeated checks on one activity read the
        // started activities in order; returns null when nothing was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static void opens(Class<?> type, Activity activity) {
        assertEquals(type.getName(), next(activity));
    }

    private static List<String> shown(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Taps the snackbar's action ("Continuar") and answers the account chooser it opens. */
    private static void choose(Activity activity, int resultCode) {
        activity.findViewById(R.id.snackbar_action).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", chooser.getAction());
        // On RESULT_OK the chooser intent itself is handed back as the result data; on cancel the
        // data is null.
        shadowOf(activity).receiveResult(chooser, resultCode, resultCode == Activity.RESULT_OK ? chooser : null);
        idle();
    }

    private static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /** Signs in ana, whose /users node holds the given isDefaultList flag; returns the node's path. */
    private static String signedInUser(boolean flagged) {
        signIn(ACCOUNT);
        SavedList user = new SavedList(ACCOUNT, "ana");
        // The flag is set before the write so the stored node carries it.
        user.isDefaultList = flagged;
        db("users/" + uid()).setValue(user);
        return "users/" + uid();
    }

    @Test
    public void startOpensSignInWithoutUserElseSplash() {
        // InitActivity opens SignInActivity when no one is signed in and SplashActivity once
        // someone is.
        opens(SignInActivity.class, start(InitActivity.class));
        signIn(ACCOUNT);
        opens(SplashActivity.class, start(InitActivity.class));
    }

    @Test
    public void chosenAccountSignsInAndNewUserGoesToSplash() {
        SignInActivity activity = start(SignInActivity.class);
        assertTrue(shown(activity).contains(PROMPT));
        assertTrue(shown(activity).contains("Continuar"));
        choose(activity, Activity.RESULT_OK);
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        // A first sign-in writes users/<uid> with the account's email and name and with the flag
        // cleared.
        SavedList user = read("users/" + uid()).getValue(SavedList.class);
        assertEquals(ACCOUNT, user.email);
        assertEquals("ana", user.name);
        assertFalse(user.isDefaultList);
        opens(SplashActivity.class, activity);
    }

    @Test
    public void firstListIsSavedAsDefaultAndMainOpensASecondLater() {
        signedInUser(false);
        SplashActivity activity = start(SplashActivity.class);
        ((TextInputLayout) activity.findViewById(R.id.editTextName)).getEditText().setText("Mis canales");
        ((TextInputLayout) activity.findViewById(R.id.editTextUrl)).getEditText().setText("listas.example/mis-canales.m3u");
        // Saving from the form stores the list as the default, sets the notification and logged-in
        // preferences, and opens MainActivity only after a one-second delay.
        activity.findViewById(R.id.next).performClick();
        idle();
        List<Playlist> lists = savedLists();
        assertEquals(1, lists.size());
        assertEquals("Mis canales", lists.get(0).title);
        assertEquals("http://listas.example/mis-canales.m3u", lists.get(0).link);
        assertTrue(lists.get(0).isDefaultList);
        assertTrue(activity.getSharedPreferences(Constants.prefsName, 0).getBoolean("is_subscribe_notification", false));
        assertTrue(new AppPreferences(activity).isLoggedIn());
        // Nothing has started yet, because MainActivity waits for that delay.
        assertNull(next(activity));
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        opens(MainActivity.class, activity);
    }

    @Test
    public void missingPlayServicesOfferUpdateOrCancel() {
        // When Play Services are reported missing, InitActivity shows containerService and starts
        // nothing.
        System.setProperty("stub.playServices", "missing");
        InitActivity activity = start(InitActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.containerService).getVisibility());
        assertNull(next(activity));
        // Update opens the Play Store page for Google Play services and finishes the activity;
        // Cancel finishes it without opening anything.
        activity.findViewById(R.id.update).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.google.android.gms", market.getDataString());
        assertTrue(activity.isFinishing());
        activity = start(InitActivity.class);
        activity.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
        assertNull(next(activity));
    }

    @Test
    public void usersNodeDecidesWhereAReturningUserGoes() {
        String user = signedInUser(true);
        // A flagged user goes to Main: the flag is cleared and "Default Channels" is saved as the
        // default list.
        opens(MainActivity.class, start(SignInActivity.class));
        assertFalse(read(user).getValue(SavedList.class).isDefaultList);
        List<Playlist> lists = savedLists();
        assertEquals(1, lists.size());
        assertEquals("Default Channels", lists.get(0).title);
        assertEquals("http://channels.example", lists.get(0).link);
        assertTrue(lists.get(0).isDefaultList);
        // Not flagged: the saved lists decide.
        opens(MainActivity.class, start(SignInActivity.class));
        db("save-lists").setValue(null);
        // With save-lists empty and the flag already cleared, the user is sent back to the splash
        // form.
        opens(SplashActivity.class, start(SignInActivity.class));
    }

    @Test
    public void failedSignInShowsItsSnackbarAndRefreshUsesTheCachedAccount() {
        System.setProperty("stub.auth.error", "disabled");
        SignInActivity activity = start(SignInActivity.class);
        choose(activity, Activity.RESULT_OK);
        // A disabled account shows its own message, stays signed out and opens nothing.
        assertTrue(shown(activity).contains("Su cuenta esta inhabilitada"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(next(activity));
        System.setProperty("stub.auth.error", "network");
        activity = start(SignInActivity.class);
        // A network error at start hides the prompt and shows the offline message instead; its
        // action reopens InitActivity.
        assertFalse(shown(activity).contains(PROMPT));
        assertTrue(shown(activity).contains("Sin conexión a internet."));
        activity.findViewById(R.id.snackbar_action).performClick();
        opens(InitActivity.class, activity);
        System.clearProperty("stub.auth.error");
        // Once the error is cleared, a fresh start signs in with the cached account without the
        // chooser and goes to the splash.
        activity = start(SignInActivity.class);
        assertFalse(shown(activity).contains(PROMPT));
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        opens(SplashActivity.class, activity);
    }

    @Test
    public void failedConfigFetchGoesOnWithTheDefaults() {
        System.setProperty("stub.config.error", "network");
        // A failed config fetch blocks neither the prompt nor the sign-in.
        SignInActivity activity = start(SignInActivity.class);
        assertTrue(shown(activity).contains(PROMPT));
        choose(activity, Activity.RESULT_OK);
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        opens(SplashActivity.class, activity);
    }

    @Test
    public void cancelledChooserLeavesThePrompt() {
        SignInActivity activity = start(SignInActivity.class);
        // Cancelling the chooser signs no one in and leaves the prompt on screen.
        choose(activity, Activity.RESULT_CANCELED);
        assertTrue(shown(activity).contains(PROMPT));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(next(activity));
    }

    @Test
    public void splashFormRequiresBothFieldsAndAUserNode() {
        // Signs in but writes no users node, so the last click is refused after both fields pass.
        signIn(ACCOUNT);
        SplashActivity activity = start(SplashActivity.class);
        TextInputLayout name = activity.findViewById(R.id.editTextName);
        TextInputLayout link = activity.findViewById(R.id.editTextUrl);
        // The fields are checked in order: the name error shows first, the link error only after a
        // name is entered.
        activity.findViewById(R.id.next).performClick();
        assertEquals("Requerido", String.valueOf(name.getError()));
        name.getEditText().setText("Mis canales");
        activity.findViewById(R.id.next).performClick();
        assertEquals("Requerido", String.valueOf(link.getError()));
        link.getEditText().setText("http://listas.example/mis-canales.m3u");
        activity.findViewById(R.id.next).performClick();
        idle();
        assertEquals("Debe iniciar sesión para guardar una lista", ShadowToast.getTextOfLatestToast());
        opens(InitActivity.class, activity);
        // Nothing was written under save-lists for this user.
        assertNull(read("save-lists/" + uid()).getValue(Object.class));
    }

    @Test
    public void returningUserPassesSplashToMain() {
        String user = signedInUser(true);
        // The logged-in preference makes the splash skip its form.
        new AppPreferences(RuntimeEnvironment.getApplication()).setLoggedIn(true);
        // checkSavedList: the flag is cleared and Default Channels saved, Main a second later.
        SplashActivity activity = start(SplashActivity.class);
        assertEquals(View.GONE, activity.findViewById(R.id.putListContainer).getVisibility());
        assertEquals("Default Channels", savedLists().get(0).title);
        assertFalse(read(user).getValue(SavedList.class).isDefaultList);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        opens(MainActivity.class, activity);
        // Checked once: later starts show the ad, whose closing opens Main.
        activity = start(SplashActivity.class);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        opens(MainActivity.class, activity);
        // Later starts do not save "Default Channels" again.
        assertEquals(1, savedLists().size());
        // Offline, the fetch fails and the splash goes on all the same.
        System.setProperty("stub.config.error", "network");
        activity = start(SplashActivity.class);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        opens(MainActivity.class, activity);
    }

    @Test
    public void splashStoppedBeforeTheFetchAnswersWaitsForItsNextStart() {
        signedInUser(false);
        AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        preferences.setLoggedIn(true);
        // With the verify-update preference on, the splash waits for the config fetch before going
        // on.
        preferences.setVerifyUpdate(true);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create().start();
        // The main looper runs what it has before the fetch's answer comes over the network.
        splash.get().getSupportFragmentManager().executePendingTransactions();
        // Stopping before the answer must keep Main from opening, even after two seconds of
        // idling.
        splash.stop();
        idle();
        shadowOf(splash.get().getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(next(splash.get()));
        // Starting again lets the splash finish and open Main a second later.
        splash.start();
        idle();
        shadowOf(splash.get().getMainLooper()).idleFor(Duration.ofSeconds(1));
        opens(MainActivity.class, splash.get());
    }
}
