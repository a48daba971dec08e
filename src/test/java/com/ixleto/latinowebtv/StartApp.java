/*
 * Runs the app screen by screen from InitActivity's launch intent and prints what each screen
 * shows. For each intent the loop builds the activity, waits, prints its class name (marked when
 * finishing) and every shown text, then follows the next started activity. The loop ends when a
 * screen starts no other activity. The cast receiver and TV names are set as system properties
 * first.
 */
package com.ixleto.latinowebtv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixleto.latinowebtv.activity.InitActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (README): runs the app in its host, Robolectric, from the launcher activity
 * and prints what each screen shows until one waits for the user. Not part of the test run.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.setProperty("stub.cast.receiver", "Sala");
        System.setProperty("stub.tv.names", "Sala TV");
        Intent next = new Intent(Intent.ACTION_MAIN).setClassName("com.ixleto.latinowebtv", InitActivity.class.getName());
        while (next != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // The condition never holds, so every screen gets waitFor's whole waiting time to load
            // before it is printed.
            waitFor(() -> false);
            System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
            for (String text : texts(activity.getWindow().getDecorView())) System.out.println("   " + text);
            next = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("== waiting for the user");
    }
}
