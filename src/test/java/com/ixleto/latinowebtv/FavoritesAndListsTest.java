/*
 * Tests the favourites and saved-lists sections of MainActivity, plus the long-press sheet on a
 * channel card that adds a favourite or reports a problem. Data is written straight into the
 * database under the signed-in user's uid before MainActivity starts. Results are then checked
 * both on screen and by reading the database back. The helpers open drawer sections, list rows in
 * screen order, and drive each row's popup menu and the edit and confirmation dialogs.
 */
package com.ixleto.latinowebtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.ixleto.latinowebtv.media.PlayerActivity;
import com.ixleto.latinowebtv.model.Favorite;
import com.ixleto.latinowebtv.model.Playlist;
import com.ixleto.latinowebtv.model.SavedList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class FavoritesAndListsTest extends AppTestBase {

    /**
     * Root reference; AppTestBase empties it before each test, so every test writes its own data.
     */
    private final DatabaseReference db = FirebaseDatabase.getInstance().getReference();

    private MainActivity startMain(int drawerItem) {
        // setup runs the lifecycle through resume before the drawer item is chosen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerItem, 0);
        idle();
        return main;
    }

    /** The rows on screen, top first. */
    private static List<View> rows(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.recyclerview);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        // Child order need not match screen order, so the rows are sorted by their top edge.
        rows.sort(Comparator.comparingInt(View::getTop));
        return rows;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    /** Opens a row's menu and taps the item. */
    private static void menu(View row, int itemId) {
        row.findViewById(R.id.menu).performClick();
        // The popup menu opens in its own window, reached through the application's latest popup;
        // its rows are MenuItems.
        ListView items = (ListView) CastTest.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), v -> v instanceof ListView);
        for (int i = 0; i < items.getCount(); i++) {
            // Clicks each row whose id matches, so menu ids are expected to be unique.
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) items.performItemClick(null, i, 0);
        }
        idle();
    }

    private static void edit(View row, String name, String link) {
        menu(row, R.id.action_edit);
        // The dialog has separate text layouts for the name and the link; confirm then presses its
        // positive button.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextInputLayout) edit.findViewById(R.id.editTextName)).getEditText().setText(name);
        ((TextInputLayout) edit.findViewById(R.id.editTextUrl)).getEditText().setText(link);
        confirm();
    }

    /**
     * Expects the latest dialog to be a support AlertDialog; any other kind fails the cast.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void channelSheetAddsFavouriteAndReportsProblem() throws Exception {
        signIn(ACCOUNT);
        // Only another user's node: this user's favourite is not saved.
        db.child("users").child("otro").setValue(new SavedList("otro@example.com", "Otro"));
        MainActivity main = CastTest.mainWithChannels().get();
        View card = CastTest.card(main);
        // A long press opens the channel's sheet with the favourite and report buttons.
        card.performLongClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.favorite_button).performClick();
        idle();
        // Nothing is written under favorites/<uid> while the user's own node is missing.
        assertNull(read("favorites/" + uid()).getValue(Object.class));

        // With the user's own node present, the same action now saves.
        db.child("users").child(uid()).setValue(new SavedList(ACCOUNT, "Ana"));
        card.performLongClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.favorite_button).performClick();
        idle();
        // The only child of favorites/<uid>; its key is generated, so the test does not name it.
        Favorite saved = read("favorites/" + uid()).getChildren().iterator().next().getValue(Favorite.class);
        assertEquals("Mi Canal Local", saved.title);
        assertEquals("http://channels.example/stream/canal-local.m3u8", saved.url);
        assertTrue(texts(main.getWindow().getDecorView()).contains("Se añadio Mi Canal Local sus favoritos"));

        card.performLongClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.report_button).performClick();
        // The report opens a chooser wrapping a mail-to intent whose data carries the subject with
        // the channel title.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The data string is percent-encoded, so it is decoded before the text check.
        assertTrue(Uri.decode(mail.getDataString()).contains("Reporte problema: Mi Canal Local"));
    }

    private MainActivity favourites() {
        signIn(ACCOUNT);
        // Timestamps 1000 and 2000 make f2 the newer entry, so Nuevo must be listed first.
        db.child("favorites").child(uid()).child("f1").setValue(new Favorite(uid(), "Viejo", "http://channels.example/viejo.m3u8", "http://channels.example/logo/viejo.png", "1000"));
        db.child("favorites").child(uid()).child("f2").setValue(new Favorite(uid(), "Nuevo", "http://channels.example/nuevo.m3u8", "http://channels.example/logo/nuevo.png", "2000"));
        return startMain(R.id.nav_favorites);
    }

    @Test
    public void favouritesNewestFirstPlayAndDeleteAfterConfirmation() {
        MainActivity main = favourites();
        List<View> rows = rows(main);
        assertEquals("Nuevo", title(rows.get(0)));
        assertEquals("Viejo", title(rows.get(1)));
        // The picture's link is handed to Glide, which tags the view with its request.
        assertTrue(rows.get(0).findViewById(R.id.img).getTag() instanceof Request);

        // Tapping a favourite opens PlayerActivity with that entry's stream link.
        rows.get(0).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://channels.example/nuevo.m3u8", play.getStringExtra("extra_url"));

        menu(rows.get(1), R.id.action_delete);
        // Delete waits for confirmation, so both rows stay until the dialog is accepted.
        assertEquals(2, rows(main).size());
        confirm();
        assertNull(read("favorites/" + uid() + "/f1").getValue(Favorite.class));
        assertEquals(1, rows(main).size());
    }

    @Test
    public void everyThirdFavouriteTapPlaysAfterTheInterstitial() {
        MainActivity main = favourites();
        View row = rows(main).get(0);
        // The first two taps play at once; clearing their started intents leaves only the third
        // tap's result to check.
        row.performClick();
        row.performClick();
        shadowOf(main).clearNextStartedActivities();
        row.performClick();
        // The third tap starts nothing right away; the player opens only after the interstitial's
        // callback runs on the looper.
        assertNull(shadowOf(main).getNextStartedActivity());
        idle();
        assertEquals(PlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private MainActivity lists() {
        signIn(ACCOUNT);
        // a1 is the older default list, and a2 the newer one that is not the default.
        db.child("save-lists").child(uid()).child("a1").setValue(new Playlist(uid(), "Vieja", "http://listas.example/vacia.m3u", "1000", true));
        db.child("save-lists").child(uid()).child("a2").setValue(new Playlist(uid(), "Nueva", "http://streams.example/lista.m3u", "2000", false));
        return startMain(R.id.nav_lists);
    }

    private Playlist list(String key) {
        return read("save-lists/" + uid() + "/" + key).getValue(Playlist.class);
    }

    @Test
    public void myListsNewestFirstDefaultEditAndDelete() {
        MainActivity main = lists();
        List<View> rows = rows(main);
        assertEquals("Nueva", title(rows.get(0)));
        assertEquals("Vieja", title(rows.get(1)));

        // Tapping a row makes it the default, clears the flag on the other list, and restarts by
        // starting a new MainActivity and finishing this one.
        rows.get(0).performClick();
        idle();
        assertTrue(list("a2").isDefaultList);
        assertFalse(list("a1").isDefaultList);
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The row's default control switches the default back to a1.
        rows(main).get(1).findViewById(R.id.default_list).performClick();
        idle();
        assertTrue(list("a1").isDefaultList);
        assertFalse(list("a2").isDefaultList);

        edit(rows(main).get(1), "Deportes", "listas.example/deportes.m3u");
        assertEquals("Deportes", list("a1").title);
        assertEquals("http://listas.example/deportes.m3u", list("a1").link);
        assertTrue(texts(main.getWindow().getDecorView()).contains("Se actualizó su lista con éxito"));

        // After confirmation the database entry and its row are both gone.
        menu(rows(main).get(1), R.id.action_delete);
        confirm();
        assertNull(list("a1"));
        assertEquals(1, rows(main).size());
    }

    @Test
    public void listEditRefusesBuiltInListsAndEmptyFields() {
        MainActivity main = lists();
        // The top row, a2, is a built-in list, so edit is refused with a toast and no dialog.
        menu(rows(main).get(0), R.id.action_edit);
        assertEquals("No puede editar esta lista", ShadowToast.getTextOfLatestToast());

        // An empty name or link is refused with its own toast and nothing is saved, as the
        // unchanged title shows.
        edit(rows(main).get(1), "", "http://listas.example/mis-canales.m3u");
        assertEquals("No ingreso nombre de su lista", ShadowToast.getTextOfLatestToast());
        edit(rows(main).get(1), "Otra", "");
        assertEquals("No ingreso enlace de su lista", ShadowToast.getTextOfLatestToast());
        assertEquals("Vieja", list("a1").title);

        // The list is deleted elsewhere while its edit dialog is open.
        menu(rows(main).get(1), R.id.action_edit);
        // Removing the record while its dialog is open makes the update fail.
        db.child("save-lists").child(uid()).child("a1").setValue(null);
        confirm();
        assertNull(list("a1"));
        // The failure is reported on screen, and the update does not recreate the list.
        assertTrue(texts(main.getWindow().getDecorView()).contains("No se pudo actualizar su lista"));
    }
}
