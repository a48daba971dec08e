/*
 * Robolectric tests for the home screen and its channel lists. startMain seeds the Firebase
 * database with a users node and, optionally, a default playlist under save-lists, then launches
 * MainActivity. The helpers read the tab titles, the page of the selected tab, the action bar
 * title and the fragment in R.id.content. The tests cover drawer navigation, the two-Back exit,
 * the add-list dialog and its checks, turning a list link into category tabs or an error message,
 * search, and opening PlayerActivity; the last test drives UserListActivity directly. Lists load
 * asynchronously, so every UI read first runs pending work through idle, waitFor or idleFor.
 */
package com.ixleto.latinowebtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.firebase.database.FirebaseDatabase;
import com.ixleto.latinowebtv.activity.UserListActivity;
import com.ixleto.latinowebtv.fragment.CategoryTabListFragment;
import com.ixleto.latinowebtv.fragment.FavoritesQueryFragment;
import com.ixleto.latinowebtv.fragment.SavedListsQueryFragment;
import com.ixleto.latinowebtv.media.PlayerActivity;
import com.ixleto.latinowebtv.model.Playlist;
import com.ixleto.latinowebtv.model.SavedList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeAndChannelsTest extends AppTestBase {

    /**
     * Two rules depend on this link: a default list with it shows the tabs NOTICIAS, DEPORTES,
     * CINE, SERIES and OTROS, and an added list on this host, even over https, is stored with
     * exactly this link and the title "Canales Demo".
     */
    private static final String DEMO = "http://iptv-host.example";

    /** Signs in, creates /users/<uid> and, when a link is given, a default list; starts Main. */
    private MainActivity startMain(String defaultLink) {
        signIn(ACCOUNT);
        // The users node is written first because saving a list needs it:
        // addListChecksFieldsAndSavesDemoHostAsCanalesDemo clears /users, and the next add then
        // saves nothing.
        FirebaseDatabase.getInstance().getReference().child("users").child(uid()).setValue(new SavedList(ACCOUNT, "Ana"));
        if (defaultLink != null) {
            // The playlist is stored under the fixed key a1, so a later startMain in the same test
            // overwrites it instead of adding a second list; its title "Mi lista" is what home
            // shows in the action bar.
            FirebaseDatabase.getInstance().getReference().child("save-lists").child(uid()).child("a1")
                    .setValue(new Playlist(uid(), "Mi lista", defaultLink, "1", true));
        }
        // Lets the database writes settle before the activity reads them while it starts.
        idle();
        // setup() drives the activity through create, start and resume, so home begins loading its
        // list before the helpers look at it.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns an empty list when loading fails, but only after the waiting ends.
     */
    private static List<String> tabs(Activity activity) throws InterruptedException {
        TabLayout tabLayout = activity.findViewById(R.id.tabLayout);
        // && binds tighter than ||, so the wait ends when tabs exist or when noMessages is visible
        // and no longer shows the loading text; an error message therefore ends it, but the
        // loading message does not.
        waitFor(() -> tabLayout.getTabCount() > 0 || activity.findViewById(R.id.noMessages).getVisibility() == View.VISIBLE
                && !texts(activity.findViewById(R.id.noMessages)).contains("Cargando canales…"));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) titles.add(tabLayout.getTabAt(i).getText().toString());
        return titles;
    }

    /** The page of the selected tab: the pager's child laid out at its position. */
    private static View page(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Runs 50 ms of the main looper so the pager finishes laying out after a tab selection or
        // a search query.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages are matched by their left edge because the pager keeps neighbouring pages as
            // children in no set order; for example, current item 2 with a width of 480 picks the
            // child whose left edge is 960. Returns null when no child sits there.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) return pager.getChildAt(i);
        }
        return null;
    }

    private static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.action_bar_title)).getText().toString();
    }

    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void homeShowsTheDefaultListAndTheDrawerSwitchesSections() throws Exception {
        MainActivity activity = startMain(DEMO);
        assertEquals(Arrays.asList("NOTICIAS", "DEPORTES", "CINE, SERIES", "OTROS"), tabs(activity));
        assertEquals("Mi lista", title(activity));
        // The first page, NOTICIAS, holds exactly these two channels, in this order.
        assertEquals(Arrays.asList("Noticias 24", "Canal Informativo"), texts(page(activity)));

        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Calls the navigation listener directly instead of opening the drawer, then idles so the
        // fragment transaction commits.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_favorites));
        idle();
        assertEquals("Favoritos", title(activity));
        assertTrue(content(activity) instanceof FavoritesQueryFragment);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_lists));
        idle();
        assertEquals("Mis listas", title(activity));
        assertTrue(content(activity) instanceof SavedListsQueryFragment);
        // Going back home restores the default list's title and the tabbed fragment.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_home));
        idle();
        assertEquals("Mi lista", title(activity));
        assertTrue(content(activity) instanceof CategoryTabListFragment);
    }

    @Test
    public void homeWithoutDefaultShowsMyListsAndAsksToChoose() {
        // Without a default list, home falls back to the saved-lists screen and shows the prompt
        // to choose one.
        MainActivity activity = startMain(null);
        assertEquals("Mis listas", title(activity));
        assertTrue(content(activity) instanceof SavedListsQueryFragment);
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Seleccione una lista para ver en canales"));
    }

    /** Instrumenting the app's package makes its System.currentTimeMillis read Robolectric's clock (SystemClock). */
    @Test
    @Config(instrumentedPackages = "com.ixleto.latinowebtv")
    public void twoBacksWithinTwoSecondsExit() {
        MainActivity activity = startMain(null);
        // With the clock near zero this first Back neither finishes nor shows a toast.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());
        // A phone's clock is far past 2 s when Back is first pressed (lastBackPress starts at 0).
        SystemClock.setCurrentTimeMillis(1_000_000);
        // 1,000,000 ms since lastBackPress at 0 is far over 2 s, so this press only shows the
        // toast.
        activity.confirmExit();
        assertEquals("Pulsar de nuevo para salir", ShadowToast.getTextOfLatestToast());
        // 2,500 ms after the last press is still over 2 s, so it counts as a new first press: a
        // second toast and no finish.
        SystemClock.setCurrentTimeMillis(1_002_500);
        activity.confirmExit();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        // 1,500 ms after the last press falls inside the 2 s window, so the activity finishes.
        SystemClock.setCurrentTimeMillis(1_004_000);
        activity.confirmExit();
        assertTrue(activity.isFinishing());
    }

    /**
     * Opens the add dialog with fabAdd and takes the newest dialog, so each call fills the one it
     * just opened; then confirms and idles so the database write completes.
     */
    private void addList(MainActivity activity, String name, String link) {
        activity.findViewById(R.id.fabAdd).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextInputLayout) dialog.findViewById(R.id.editTextName)).getEditText().setText(name);
        ((TextInputLayout) dialog.findViewById(R.id.editTextUrl)).getEditText().setText(link);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void addListSavesItWithHttpAndShowsSnackbar() {
        MainActivity activity = startMain(null);
        addList(activity, "Deportes", "listas.example/mis-canales.m3u");
        List<Playlist> lists = savedLists();
        assertEquals(1, lists.size());
        assertEquals("Deportes", lists.get(0).title);
        assertEquals("http://listas.example/mis-canales.m3u", lists.get(0).link);
        // Lists added from the dialog are not marked as the default.
        assertFalse(lists.get(0).isDefaultList);
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Se añadió nueva lista."));
    }

    @Test
    public void addListChecksFieldsAndSavesDemoHostAsCanalesDemo() {
        MainActivity activity = startMain(null);
        // Each empty field is refused with its own toast, and neither attempt saves anything.
        addList(activity, "", "listas.example/mis-canales.m3u");
        assertEquals("No ingreso nombre de su lista", ShadowToast.getTextOfLatestToast());
        addList(activity, "Demo", "");
        assertEquals("No ingreso enlace de su lista", ShadowToast.getTextOfLatestToast());
        assertTrue(savedLists().isEmpty());
        // A link on the demo host, even over https, is replaced by DEMO and renamed "Canales
        // Demo".
        addList(activity, "Demo", "https://iptv-host.example/lista.m3u");
        assertEquals("Canales Demo", savedLists().get(0).title);
        assertEquals(DEMO, savedLists().get(0).link);

        // With every users node removed, the next add must be refused, so the count stays at 1.
        FirebaseDatabase.getInstance().getReference().child("users").setValue(null);
        addList(activity, "Otra", "http://listas.example/mis-canales.m3u");
        assertEquals(1, savedLists().size());
    }

    @Test
    public void userListIsConvertedIntoCategoryTabs() throws Exception {
        MainActivity activity = startMain("http://channels.example");
        // channels.example is turned into three category tabs; the first one holds only
        // "Telenoticias".
        assertEquals(Arrays.asList("NOTICIAS", "ENTRETENIMIENTO", "TODOS"), tabs(activity));
        assertEquals(Arrays.asList("Telenoticias"), texts(page(activity)));
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(2).select();
        assertEquals(Arrays.asList("Radio Tropical"), texts(page(activity)));
    }

    @Test
    public void failedOrEmptyListShowsItsMessage() throws Exception {
        // A link that cannot be fetched gets the message that blames the link.
        MainActivity activity = startMain("http://listas.example/no-existe.m3u");
        assertTrue(tabs(activity).isEmpty());
        assertEquals(Arrays.asList("Hubo un error al obtener el contenido. Puede que su enlace este incorrecto o se encuentre en mantenimiento."),
                texts(activity.findViewById(R.id.noMessages)));
        // Each startMain signs in again and overwrites a1, so the new activity loads the new link.
        activity = startMain("http://listas.example/vacia.m3u");
        assertTrue(tabs(activity).isEmpty());
        assertEquals(Arrays.asList("Hubo un error al obtener el contenido. Puede que su lista tenga algun error en el contenido ó su enlace este incorrecto."),
                texts(activity.findViewById(R.id.noMessages)));
        // A link to a web page: the API refuses to convert it.
        activity = startMain("http://listas.example/pagina.html");
        assertTrue(tabs(activity).isEmpty());
        assertEquals(Arrays.asList("Hubo un error al obtener el contenido. Puede que su lista tenga algun error en el contenido ó su enlace este incorrecto."),
                texts(activity.findViewById(R.id.noMessages)));
    }

    @Test
    public void leavingHomeBeforeTheListArrivesIsSafe() throws Exception {
        MainActivity activity = startMain("http://listas.example/mis-canales.m3u");
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_favorites));
        idle();
        // Back home: the new tabs arrive after the first list's answer, which finds no screen.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_home));
        idle();
        // Only the second load's tabs are shown.
        assertEquals(Arrays.asList("LOCALES", "DEPORTES"), tabs(activity));
        // Sleeps in real time and idles again so any answer still outstanding from the first load
        // is delivered; the tabs must stay the same.
        Thread.sleep(500);
        idle();
        assertEquals(Arrays.asList("LOCALES", "DEPORTES"), tabs(activity));
    }

    @Test
    public void searchFiltersTheGridByName() throws Exception {
        MainActivity activity = startMain(DEMO);
        // Waits for the list to load before the search menu is used.
        tabs(activity);
        idle();
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        search.expandActionView();
        SearchView searchView = (SearchView) search.getActionView();
        // "INFORM" matches "Canal Informativo", so the filter ignores case.
        searchView.setQuery("INFORM", false);
        idle();
        assertEquals(Arrays.asList("Canal Informativo"), texts(page(activity)));
        // Clearing the query brings back the whole NOTICIAS page.
        searchView.setQuery("", false);
        idle();
        assertEquals(Arrays.asList("Noticias 24", "Canal Informativo"), texts(page(activity)));
    }

    @Test
    public void tapOnChannelPlaysItOnThePhone() throws Exception {
        MainActivity activity = startMain(DEMO);
        tabs(activity);
        // Clicks the first card on the current page, which is "Noticias 24".
        page(activity).findViewById(R.id.cardView).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://channels.example/logo/noticias24.png", intent.getStringExtra("extra_logo"));

        // Starts the player with the very intent MainActivity sent, which shows that the intent
        // carries the stream address and the channel name.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertEquals("http://channels.example/stream/noticias24.m3u8", video.getVideoURIString());
        // START means the VideoView was told to play, not just given the address.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals("Noticias 24", player.getSupportActionBar().getTitle());
    }

    @Test
    public void userListScreenShowsTitleEmailAndTabsAndUpFinishes() throws Exception {
        signIn(ACCOUNT);
        // UserListActivity takes its title and link only from these extras; its subtitle shows the
        // signed-in account.
        Intent intent = new Intent().putExtra("extra_name", "Mis canales").putExtra("extra_url", "http://listas.example/mis-canales.m3u");
        UserListActivity activity = Robolectric.buildActivity(UserListActivity.class, intent).setup().get();
        assertEquals("Mis canales", activity.getSupportActionBar().getTitle().toString());
        assertEquals(ACCOUNT, activity.getSupportActionBar().getSubtitle().toString());
        assertEquals(Arrays.asList("LOCALES", "DEPORTES"), tabs(activity));
        // Up (android.R.id.home) finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());

        // The same conversion as home: channels.example gives the four default categories.
        intent = new Intent().putExtra("extra_name", "Default Channels").putExtra("extra_url", "http://channels.example");
        activity = Robolectric.buildActivity(UserListActivity.class, intent).setup().get();
        assertEquals(Arrays.asList("NOTICIAS", "DEPORTES", "CINE, SERIES", "OTROS"), tabs(activity));
    }
}
