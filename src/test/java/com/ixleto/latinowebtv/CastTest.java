/*
 * End-to-end tests of the two ways the app casts. One is a Google Cast session started from
 * MainActivity's route button. The other is a Connect SDK smart TV reached from PlayerActivity's
 * cast action and driven by CastActivity's buttons. The stub.cast.receiver, stub.tv.names and
 * stub.tv.pairing properties choose which receiver or TV is offered and how pairing behaves.
 * FavoritesAndListsTest reuses find, card and mainWithChannels.
 */
package com.ixleto.latinowebtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.common.images.WebImage;
import com.google.firebase.database.FirebaseDatabase;
import com.ixleto.latinowebtv.activity.CastActivity;
import com.ixleto.latinowebtv.expandedcontrols.ExpandedControlsActivity;
import com.ixleto.latinowebtv.media.PlayerActivity;
import com.ixleto.latinowebtv.model.Playlist;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.Predicate;

public class CastTest extends AppTestBase {

    private static final String LOGO = "http://channels.example/logo/canal-local.png";

    /**
     * Depth-first, parent before children; returns the first match, or null when nothing in the
     * tree matches.
     */
    static View find(View view, Predicate<View> match) {
        if (match.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    static View card(Activity activity) {
        // The first channel card in the window, or null before the grid has loaded.
        return find(activity.getWindow().getDecorView(), v -> v.getId() == R.id.cardView);
    }

    /** Main showing the signed-in user's default list, with its channel grid loaded. */
    static ActivityController<MainActivity> mainWithChannels() throws InterruptedException {
        // Saved under the signed-in user's uid and flagged with the final true, so MainActivity
        // starts on this list's channels.
        FirebaseDatabase.getInstance().getReference().child("save-lists").child(uid()).child("a1")
                .setValue(new Playlist(uid(), "Mis canales", "http://listas.example/mis-canales.m3u", "1", true));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The grid fills after the list is fetched in the background, so the helper waits until a
        // card exists.
        waitFor(() -> card(main.get()) != null);
        return main;
    }

    private static Menu menu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void chromecastSessionLoadsTappedChannelAndOpensExpandedControls() throws Exception {
        // Offers a Cast receiver to the app for this test only; resetState clears it.
        System.setProperty("stub.cast.receiver", "Sala");
        signIn(ACCOUNT);
        String intro = RuntimeEnvironment.getApplication().getString(R.string.introducing_cast);
        View first = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        // Tapping the introduction text dismisses it, and the next line checks that it is gone.
        find(first, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(intro)).performClick();
        assertFalse(texts(first).contains(intro));

        ActivityController<MainActivity> controller = mainWithChannels();
        MainActivity main = controller.get();
        View card = card(main);
        assertTrue(menu(main).findItem(R.id.media_route_menu_item).isVisible());
        // The first route action starts a session. With it active, tapping a card loads the
        // channel on the receiver and opens ExpandedControlsActivity with the intent that main
        // started.
        menu(main).performIdentifierAction(R.id.media_route_menu_item, 0);
        idle();
        card.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        View controls = Robolectric.buildActivity(ExpandedControlsActivity.class, next).setup().get().getWindow().getDecorView();
        // The expanded controls show the loaded media's title and then its logo link as the only
        // visible texts.
        assertEquals("[Mi Canal Local, " + LOGO + "]", texts(controls).toString());

        // A second route action ends the session, so the same card now opens PlayerActivity on the
        // phone.
        menu(main).performIdentifierAction(R.id.media_route_menu_item, 0);
        idle();
        card.performClick();
        assertEquals(PlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A session started while Main is in the background: the first tap back on it casts.
        controller.pause().stop();
        menu(main).performIdentifierAction(R.id.media_route_menu_item, 0);
        idle();
        // Restarting runs onStart and onResume, where the session started in the background has to
        // be picked up.
        controller.start().resume();
        card.performClick();
        assertEquals(ExpandedControlsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void castImagePickerChoosesTheArtwork() {
        // The picker set in the app's Cast options.
        ImagePicker picker = CastContext.getSharedInstance(RuntimeEnvironment.getApplication())
                .getCastOptions().getCastMediaOptions().getImagePicker();
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        WebImage first = new WebImage(Uri.parse("http://a.example/1.png"));
        WebImage second = new WebImage(Uri.parse("http://a.example/2.png"));
        metadata.addImage(first);
        // Traced by the asserts: type 0 picks the first image; type 1 picks the second when there
        // is one and falls back to the first when there is only one.
        assertEquals(first, picker.onPickImage(metadata, 1));
        metadata.addImage(second);
        assertEquals(first, picker.onPickImage(metadata, 0));
        assertEquals(second, picker.onPickImage(metadata, 1));
    }

    private static CastActivity startCast() {
        // Offers one TV to discovery; tapConnect expects this name in the picker.
        System.setProperty("stub.tv.names", "Sala TV");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("extra_url", "http://channels.example/stream/canal-local.m3u8")
                .putExtra("extra_title", "Mi Canal Local").putExtra("extra_logo", LOGO);
        // Goes through PlayerActivity so CastActivity receives exactly the extras its cast action
        // forwards.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        menu(player).performIdentifierAction(R.id.action_cast, 0);
        CastActivity cast = Robolectric.buildActivity(CastActivity.class, shadowOf(player).getNextStartedActivity()).setup().get();
        // Advances the main looper's clock by a second so delayed work queued during setup runs
        // before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return cast;
    }

    /** Taps connect (picking the TV if the picker shows); returns the last dialog. */
    private static AlertDialog tapConnect(CastActivity cast) {
        // The latest dialog is a picker only when one is offered; otherwise no ListView is found
        // and that dialog is returned unchanged.
        menu(cast).performIdentifierAction(R.id.action_connect, 0);
        idle();
        ListView list = (ListView) find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), v -> v instanceof ListView);
        if (list != null) {
            assertEquals("Sala TV", ((ConnectableDevice) list.getItemAtPosition(0)).getFriendlyName());
            // Picking the row starts the connection, which may open a pairing dialog that then
            // becomes the latest one.
            list.performItemClick(null, 0, 0);
            idle();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void shows(CastActivity cast, int id, String text) throws InterruptedException {
        // The text may change from a background callback, so the helper polls first; on timeout
        // the assertion shows the mismatch.
        waitFor(() -> ((TextView) cast.findViewById(id)).getText().toString().equals(text));
        assertEquals(text, ((TextView) cast.findViewById(id)).getText().toString());
    }

    private static void tap(CastActivity cast, int id) {
        cast.findViewById(id).performClick();
        idle();
    }

    @Test
    public void playerCastsToSmartTvAndTheControlsActOnIt() throws Exception {
        CastActivity cast = startCast();
        // Disabled because no device is set yet.
        assertFalse(cast.findViewById(R.id.playButton).isEnabled());
        tapConnect(cast);
        ConnectableDevice tv = DiscoveryManager.getInstance().getCompatibleDevices().get("Sala TV");
        Object[] seen = new Object[2];
        // Subscribes on the TV directly, so the checks see the device's own state rather than what
        // CastActivity displays.
        tv.getCapability(MediaControl.class).subscribePlayState(new MediaControl.PlayStateListener() {
            public void onSuccess(MediaControl.PlayStateStatus state) { seen[0] = state; }
            public void onError(ServiceCommandError error) { } });
        tv.getCapability(VolumeControl.class).subscribeVolume(new VolumeControl.VolumeListener() {
            public void onSuccess(Float volume) { seen[1] = volume; }
            public void onError(ServiceCommandError error) { } });
        idle();
        assertEquals(MediaControl.PlayStateStatus.Playing, seen[0]);
        // Title and TV name, upper-cased and joined by a line break.
        shows(cast, R.id.mediaInfo_textView, "MI CANAL LOCAL\nSALA TV");
        shows(cast, R.id.stream_duration, "1:00:00");
        shows(cast, R.id.stream_position, "0:00");

        tap(cast, R.id.fastForwardButton);
        // Each fast-forward or rewind moves the position by 10 seconds: 0:00 to 0:10 and back.
        shows(cast, R.id.stream_position, "0:10");
        tap(cast, R.id.rewindButton);
        shows(cast, R.id.stream_position, "0:00");
        SeekBar seekBar = cast.findViewById(R.id.stream_seek_bar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        // Wrapped in start and stop tracking, as a drag would be; the result 10:00 shows progress
        // counts milliseconds, since 600000 ms is ten minutes.
        seekBar.setProgress(600000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shows(cast, R.id.stream_position, "10:00");

        tap(cast, R.id.pauseButton);
        assertEquals(MediaControl.PlayStateStatus.Paused, seen[0]);
        tap(cast, R.id.playButton);
        assertEquals(MediaControl.PlayStateStatus.Playing, seen[0]);
        SeekBar volume = cast.findViewById(R.id.volume_seek_bar);
        // Progress 80 reaches the TV as 0.8, so the bar's 0 to 100 maps onto volume 0 to 1.
        volume.setProgress(80);
        // setProgress alone reports a change not made by the user, so the listener is called
        // directly with true, as a drag would.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 80, true);
        idle();
        assertEquals(0.8f, (Float) seen[1], 0.001f);

        tap(cast, R.id.pauseButton); // no position poll (a Timer thread) is then left to race the stop
        tap(cast, R.id.stopButton);
        // Stop leaves the TV idle, clears the position display and disables the controls.
        assertEquals(MediaControl.PlayStateStatus.Idle, seen[0]);
        shows(cast, R.id.stream_position, "--:--:--");
        assertFalse(cast.findViewById(R.id.playButton).isEnabled());
        // Close disables even its own button once it has run.
        tap(cast, R.id.closeButton);
        assertFalse(cast.findViewById(R.id.closeButton).isEnabled());
    }

    @Test
    public void tvPairingPromptsDisconnectAndStopConfirmation() throws Exception {
        // The TV asks for confirmation on screen before pairing.
        System.setProperty("stub.tv.pairing", "confirm");
        CastActivity cast = startCast();
        AlertDialog prompt = tapConnect(cast);
        assertEquals("Vincular con TV", shadowOf(prompt).getTitle());
        // The confirmation completes after a delay; once it does, the prompt closes and the
        // controls are enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(prompt.isShowing());
        assertTrue(cast.findViewById(R.id.playButton).isEnabled());

        ConnectableDevice tv = DiscoveryManager.getInstance().getCompatibleDevices().get("Sala TV");
        // A disconnect from the TV side must disable the controls and turn the menu item back to
        // Connect.
        tv.disconnect();
        idle();
        assertFalse(cast.findViewById(R.id.playButton).isEnabled());
        assertEquals("Connect", menu(cast).findItem(R.id.action_connect).getTitle());

        System.setProperty("stub.tv.pairing", "pin");
        // A wrong PIN leaves the TV disconnected with buttons disabled; only 1234 connects here.
        for (String pin : new String[] {"0000", "1234"}) {
            AlertDialog pinDialog = tapConnect(cast);
            assertEquals("Ingresar código de vinculación", shadowOf(pinDialog).getTitle());
            ((EditText) find(pinDialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText(pin);
            pinDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(pin.equals("1234"), tv.isConnected());
            assertEquals(pin.equals("1234"), cast.findViewById(R.id.playButton).isEnabled());
        }

        // Tapping connect while connected asks to confirm stopping, and confirming disconnects the
        // TV.
        AlertDialog stop = tapConnect(cast);
        assertEquals("¿Está seguro de que desea detener la transmisión?", shadowOf(stop).getTitle());
        stop.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(tv.isConnected());
        assertFalse(cast.findViewById(R.id.playButton).isEnabled());
    }
}
