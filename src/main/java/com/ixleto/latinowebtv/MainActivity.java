/*
 * Hosts the main screen. A navigation drawer swaps fragments into the content area for the user's
 * default playlist, favourites or saved lists. A floating button opens a dialog that adds a
 * playlist. Playlists are stored in the Firebase realtime database under save-lists, keyed by user
 * ID. On a fresh start the activity reads them and shows the one flagged as default, otherwise the
 * saved-lists screen. Cast state and session listeners are added in onResume and removed in
 * onPause; they track the current CastSession and show an introductory overlay on the cast button.
 */
package com.ixleto.latinowebtv;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixleto.latinowebtv.activity.BaseFirebaseActivity;
import com.ixleto.latinowebtv.activity.InitActivity;
import com.ixleto.latinowebtv.fragment.CategoryTabListFragment;
import com.ixleto.latinowebtv.fragment.FavoritesQueryFragment;
import com.ixleto.latinowebtv.fragment.SavedListsQueryFragment;
import com.ixleto.latinowebtv.model.Playlist;
import com.ixleto.latinowebtv.model.SavedList;
import com.ixleto.latinowebtv.preferences.AppPreferences;
import com.ixleto.latinowebtv.span.AppUtils;
import com.ixleto.latinowebtv.span.Constants;
import com.ixleto.latinowebtv.span.CustomTypefaceSpan;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseFirebaseActivity implements NavigationView.OnNavigationItemSelectedListener  {

    boolean initialized = false;
    /**
     * Set to the current instance in onCreate. The static restartMainActivity has no instance of
     * its own, so it uses this field to start and finish activities.
     */
    static Activity activity;

    @BindView(R.id.action_bar_title) TextView toolbarTitle;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.nav_view) NavigationView navigationView;
    @BindView(R.id.collapsingToolbar) CollapsingToolbarLayout collapsingToolbarLayout;
    @BindView(R.id.emptyDefaultList) TextView emptyDefault;
    @BindView(R.id.fabAdd) FloatingActionButton fab;
    @BindView(R.id.appBar) AppBarLayout appBarLayout;

    /**
     * Static so that restartMainActivity can check and open the drawer. It is assigned in
     * onCreate, which must have run before that method is called.
     */
    static DrawerLayout drawerLayout;
    static MenuItem homeMenuItem;
    FirebaseRemoteConfig remoteConfig;
    AppPreferences preferences;

    /**
     * Checked when the user has no default list, so the drawer highlight matches the saved-lists
     * screen being shown.
     */
    MenuItem listsMenuItem;

    // Cast
    private CastSession castSession;
    /**
     * Set in onCreateOptionsMenu. showCastIntro anchors its overlay on this item, so no intro can
     * appear before the menu exists.
     */
    private MenuItem mediaRouteMenuItem;
    /**
     * At most one overlay is held. showCastIntro removes any previous overlay before building a
     * new one, and the dismiss listener resets this field to null.
     */
    private IntroductoryOverlay introOverlay;
    /**
     * Assigned in onCreate. dispatchKeyEvent, onPause and onResume all call through it.
     */
    private CastContext castContext;
    private CastStateListener castStateListener;
    /**
     * A single final instance, so the listener removed in onPause is the same object that was
     * added in onResume.
     */
    private final SessionManagerListener<CastSession> sessionManagerListener =
            new CastSessionListener();

    /**
     * Reads the user's node once and saves the list only when that node maps to a SavedList. If
     * the node is absent, nothing is saved and no message is shown. Any link containing the host
     * string checked below is replaced by the fixed demo title and link, whatever the user typed.
     */
    private  void addUserList(final String title, final String link){

        getDatabaseRef().child("users").child(currentUserId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Runs when the read fails or is refused. Nothing is saved in that case.
                AppUtils.showToast(MainActivity.this,"Verifique su conexión a internet e intentar de nuevo");
            }
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                SavedList savedList = dataSnapshot.getValue(SavedList.class);
                if (savedList != null) {
                    if (link.contains("iptv-host.example")){
                        saveList(currentUserId(), "Canales Demo", "http://iptv-host.example");
                    } else {
                        saveList(currentUserId(),title, link);
                    }

                }
            }
        });

    }

    /**
     * push().getKey() generates a new unique child key without writing anything. The playlist map
     * is then written with one updateChildren call. The snackbar appears straight away, because no
     * completion listener waits for the write.
     */
    private void saveList(String userId, String title, String link) {
        String timeStamp = AppUtils.getTimestamp();
        // Write the new list to /save-lists/$userId/$key
        String key = getDatabaseRef().child("save-lists").push().getKey();
        Playlist list = new Playlist(userId,title,link,timeStamp,false);
        Map<String, Object> playlistValues = list.toMap();

        Map<String, Object> childUpdates = new HashMap<>();
        // For user u1 and generated key k, the path written is /save-lists/u1/k.
        childUpdates.put("/" + "save-lists" + "/" + userId + "/" + key, playlistValues);

        getDatabaseRef().updateChildren(childUpdates);

        AppUtils.showSnackbar(MainActivity.this,"Se añadió nueva lista.",R.color.white);

    }

    /**
     * Returns the name at index 0 and the URL at index 1, which is the order the dialog's click
     * handler reads them in.
     */
    private String[] readListFields(View dialogView) {
        String fields[] = new String[2];

        TextInputLayout editTextUrl = (TextInputLayout) dialogView.findViewById(R.id.editTextUrl);

        fields[0] = ((TextInputLayout) dialogView.findViewById(R.id.editTextName)).getEditText().getText().toString();
        fields[1] = editTextUrl.getEditText().getText().toString();

        return fields;
    }

    /**
     * Acts only when the drawer is closed. It opens the drawer, starts a new MainActivity with a
     * fade, and finishes this one. The new instance starts with no saved state, so its onCreate
     * reloads the default list. When the drawer is already open, the method does nothing.
     */
    public static void restartMainActivity() {
        if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.openDrawer(GravityCompat.START);
            Intent intent = new Intent(activity, MainActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            activity.finish();
        }
    }

    /**
     * The span covers the whole title, from 0 to its length. Its exclusive bounds mean text added
     * later at either edge is not restyled.
     */
    private void applyBoldFont(MenuItem menuItem) {
        SpannableString title = new SpannableString(menuItem.getTitle());
        title.setSpan(new CustomTypefaceSpan(this, "Montserrat-Bold.otf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        menuItem.setTitle(title);
    }

    /**
     * Same as applyBoldFont but with the regular face; onCreate uses it for submenu entries.
     */
    private void applyRegularFont(MenuItem menuItem) {
        SpannableString title = new SpannableString(menuItem.getTitle());
        title.setSpan(new CustomTypefaceSpan(this, "Montserrat-Regular.otf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        menuItem.setTitle(title);
    }

    private View createListDialogView() {
        return View.inflate(this, R.layout.dialog_add_list, null);
    }

    /**
     * Reads the user's save-lists once and opens the first entry flagged as default in a
     * CategoryTabListFragment. It passes true when that entry's link contains the checked host
     * string. Elevation is 6 while the read runs and drops to 0 once a default is shown. With no
     * flagged entry, it only updates the title, checks the lists item and shows a snackbar. Unlike
     * the fresh-start path in onCreate, it leaves the current content fragment in place.
     */
    private void showDefaultList() {
        toolbarTitle.setText(getString(R.string.app_name));
        ViewCompat.setElevation(appBarLayout, 6);

        getDatabaseRef().child("save-lists").child(currentUserId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                    Playlist userList = postSnapshot.getValue(Playlist.class);
                    if (userList.isDefaultList) {
                        ViewCompat.setElevation(appBarLayout, 0);
                        if (userList.link.contains("iptv-host.example")){
                            toolbarTitle.setText(userList.title);
                            CategoryTabListFragment categoryTabListFragment = CategoryTabListFragment.newInstance(userList.link, true);
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.content, categoryTabListFragment);
                            transaction.commit();
                        } else {
                            toolbarTitle.setText(userList.title);
                            CategoryTabListFragment categoryTabListFragment = CategoryTabListFragment.newInstance(userList.link, false);
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.content, categoryTabListFragment);
                            transaction.commit();
                        }

                        // Stops at the first flagged entry, so any later entry that is also
                        // flagged is never shown.
                        return;
                    }
                }

                toolbarTitle.setText("Mis listas");
                listsMenuItem.setChecked(true);
                emptyDefault.setVisibility(View.GONE);
                AppUtils.showSnackbar(MainActivity.this,"Seleccione una lista para ver en canales",R.color.white);

            }
        });
    }

    /**
     * Removes any existing overlay first. A new one is built only when the cast button exists and
     * is visible. The build is posted to a Handler, so it runs on a later pass of the looper
     * rather than inside the current call. setSingleTime tells the framework to show the overlay
     * only once.
     */
    private void showCastIntro() {
        if (introOverlay != null) {
            introOverlay.remove();
        }

        if (mediaRouteMenuItem != null && mediaRouteMenuItem.isVisible()) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    introOverlay = new IntroductoryOverlay.Builder(MainActivity.this, mediaRouteMenuItem)
                            .setTitleText(getString(R.string.introducing_cast))
                            .setOverlayColor(R.color.colorPrimaryDark)
                            .setSingleTime()
                            .setOnOverlayDismissedListener(new IntroductoryOverlay.OnOverlayDismissedListener() {
                                @Override
                                public void onOverlayDismissed() {
                                    introOverlay = null;
                                }
                            }).build();

                    introOverlay.show();
                }
            });
        }
    }

    /**
     * Time in milliseconds of the last back press that showed the warning. It starts at 0, so the
     * first press always warns.
     */
    private long lastBackPress = 0;
    /**
     * Finishes only when a press comes within 2000 ms of the warned one. A press at 10000 warns
     * and stores 10000. A press at 11500 gives a gap of 1500, which is not above 2000, so the
     * activity finishes. A press at 12500 instead would warn again and store the new time.
     */
    public void confirmExit() {
        if (System.currentTimeMillis() - lastBackPress > 2000) {
            // Warn first time back is pressed.
            Toast.makeText(this, "Pulsar de nuevo para salir", Toast.LENGTH_SHORT).show();
            lastBackPress = System.currentTimeMillis();
        } else
            finish();
    }

    /**
     * Home reloads the default list, while favourites and lists replace the content fragment. Any
     * other ID only closes the drawer. Returning true marks the chosen item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            showDefaultList();

        } else if (id == R.id.nav_favorites) {
            toolbarTitle.setText("Favoritos");
            ViewCompat.setElevation(appBarLayout, 6);
            emptyDefault.setVisibility(View.GONE);
            FavoritesQueryFragment favoritosFragment = new FavoritesQueryFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content, favoritosFragment);
            transaction.commit();
        } else if (id == R.id.nav_lists) {
            toolbarTitle.setText("Mis listas");
            ViewCompat.setElevation(appBarLayout, 6);
            emptyDefault.setVisibility(View.GONE);
            SavedListsQueryFragment myListsFragment = new SavedListsQueryFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content, myListsFragment);
            transaction.commit();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Gives the Cast context the first chance at volume keys on old platform versions. When it
        // consumes the event, normal dispatch is skipped.
        return  castContext.onDispatchVolumeKeyEventBeforeJellyBean(event) || super.dispatchKeyEvent(event);
    }

    /**
     * Back with the drawer closed opens it instead of leaving. With the drawer open, back goes
     * through confirmExit. Leaving therefore takes three presses from a closed drawer: open, warn,
     * then a quick repeat.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (!drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.openDrawer(GravityCompat.START);
        } else {
            confirmExit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // Lifts every StrictMode restriction for this thread, so disk and network calls made on it
        // are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Without a signed-in user, this opens InitActivity and finishes this activity.
        if(FirebaseAuth.getInstance().getCurrentUser() == null){
            startActivity(new Intent(this, InitActivity.class));
            finish();
        }

        preferences = new AppPreferences(this);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        activity = MainActivity.this;

        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitleTextColor(ContextCompat.getColor(this,R.color.colorMainBackground));
        toolbarTitle.setText(getString(R.string.app_name));

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation icon to the drawer. syncState sets the icon to
        // match whether the drawer is open or closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        Menu menu = navigationView.getMenu();

        // Apply the custom fonts to the drawer menu entries
        for (int index = 0; index < menu.size(); ++index) {
            MenuItem item = menu.getItem(index);
            SubMenu subMenu = item.getSubMenu();
            if(subMenu != null && subMenu.size() > 0)
                for (int innerIndex = 0; innerIndex < subMenu.size(); ++innerIndex)
                    applyRegularFont(subMenu.getItem(innerIndex));

            // Every top-level entry gets the bold face, including a group whose submenu entries
            // were just given the regular face.
            applyBoldFont(item);
        }

        // dialogView is final so that the positive-button handler reads the fields of the same
        // inflated view the dialog shows.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final View dialogView = createListDialogView();

                new AlertDialog.Builder(MainActivity.this)
                        .setView(dialogView)
                        .setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String[] listFields = readListFields(dialogView);
                                String title = listFields[0];
                                String url = listFields[1];

                                if (TextUtils.isEmpty(title))
                                    AppUtils.showToast(MainActivity.this, "No ingreso nombre de su lista");
                                else if (TextUtils.isEmpty(url))
                                    AppUtils.showToast(MainActivity.this, "No ingreso enlace de su lista");
                                else if (url.startsWith("http://") |url.startsWith("https://"))
                                    addUserList(title,url);
                                else
                                    addUserList(title,"http://"+url);

                            }
                        }).setCancelable(true).show();
            }
        });

        homeMenuItem = menu.findItem(R.id.nav_home);
        listsMenuItem = menu.findItem(R.id.nav_lists);
        // Hides the add button once the bar has collapsed past half its height and shows it
        // otherwise. verticalOffset is 0 when the bar is fully expanded and grows more negative as
        // it collapses.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Compares the collapse against half the bar's height. With height 400, offset
                // -201 calls hide() and -200 calls show().
                if(appBarLayout.getHeight()/2<-verticalOffset){
                    fab.hide();
                }
                else{
                    fab.show();
                }
            }
        });

            // Content is loaded only on a fresh start. After recreation the fragment manager
            // restores the previous fragment, and that restored fragment is kept.
            if (savedInstanceState == null) {
                ViewCompat.setElevation(appBarLayout, 6);
                // Follows the same default-list rule as showDefaultList. The difference is that,
                // with no flagged entry, this path also puts SavedListsQueryFragment into the
                // content area.
                getDatabaseRef().child("save-lists").child(currentUserId()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            Playlist userList = postSnapshot.getValue(Playlist.class);
                            postSnapshot.getKey();

                            if (userList.isDefaultList) {
                                ViewCompat.setElevation(appBarLayout, 0);
                                if (userList.link.contains("iptv-host.example")) {
                                    toolbarTitle.setText(userList.title);
                                    CategoryTabListFragment categoryTabListFragment = CategoryTabListFragment.newInstance(userList.link, true);
                                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                    transaction.replace(R.id.content, categoryTabListFragment);
                                    transaction.commit();
                                } else {
                                    toolbarTitle.setText(userList.title);
                                    CategoryTabListFragment categoryTabListFragment = CategoryTabListFragment.newInstance(userList.link, false);
                                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                    transaction.replace(R.id.content, categoryTabListFragment);
                                    transaction.commit();
                                }

                                return;
                            }
                        }

                        // With no flagged list, falls back to the saved-lists screen and checks
                        // its drawer item so the highlight matches what is shown.
                        toolbarTitle.setText("Mis listas");
                        listsMenuItem.setChecked(true);
                        emptyDefault.setVisibility(View.GONE);
                        SavedListsQueryFragment myListsFragment = new SavedListsQueryFragment();
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.content, myListsFragment);
                        transaction.commit();
                        AppUtils.showSnackbar(MainActivity.this, "Seleccione una lista para ver en canales", R.color.white);
                    }
                });
            }

        //Init Chromecast
        castStateListener = new CastStateListener() {
            @Override
            public void onCastStateChanged(int newState) {
                // Every state except NO_DEVICES_AVAILABLE triggers showCastIntro.
                if (newState != CastState.NO_DEVICES_AVAILABLE) {
                    showCastIntro();
                }
            }
        };

        // The activity's other Cast calls depend on this shared context, which is obtained once
        // here. registerLifecycleCallbacksBeforeIceCreamSandwich only matters on platforms older
        // than API 14, where the framework cannot track the activity lifecycle by itself.
        castContext = CastContext.getSharedInstance(this);
        castContext.registerLifecycleCallbacksBeforeIceCreamSandwich(this, savedInstanceState);

        // Show prompt help to add new list
        //Instantiate the new Handler
        Handler handler = new Handler(Looper.getMainLooper());
        //Create the new Runnable object
        Runnable aRunnable = new Runnable() {
            @Override
            public void run() {
                // Shows the add-button tutorial one second after onCreate, and only while the
                // preference is false. Both tapping the target and dismissing it set the
                // preference, so the tutorial keeps appearing until the user interacts with it
                // once.
                if (!preferences.isOverlayAdd()){
                    TapTargetView.showFor(MainActivity.this, TapTarget.forView(findViewById(R.id.fabAdd), "Nueva lista" , "Pulse para sincronizar y guardar una nueva lista")
                            .dimColor(R.color.black)
                            .outerCircleColor(R.color.fab_color)
                            .targetCircleColor(R.color.white)
                            .drawShadow(true)
                            .titleTextDimen(R.dimen.title_text_size)
                            .textColor(android.R.color.white),
                            new TapTargetView.Listener() {
                                @Override
                                public void onTargetClick(TapTargetView view) {
                                    super.onTargetClick(view);
                                    preferences.setOverlayAdd(true);
                                }

                                @Override
                                public void onTargetDismissed(TapTargetView tapTargetView, boolean userInitiated) {
                                    super.onTargetDismissed(tapTargetView, userInitiated);
                                    preferences.setOverlayAdd(true);
                                }
                            });
                }
            }
        };

        //Execute the runnable with some delay
        handler.postDelayed(aRunnable, 1000);
    }

    /**
     * The cast button's menu item only exists once the menu is inflated. That is why showCastIntro
     * is called here and not in onCreate.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_main, menu);
        mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(
                getApplicationContext(), menu, R.id.media_route_menu_item);
        showCastIntro();

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Removes the same two listeners that onResume adds, so Cast callbacks stop while the activity
     * is paused.
     */
    @Override
    protected void onPause() {
        castContext.removeCastStateListener(castStateListener);
        castContext.getSessionManager().removeSessionManagerListener(sessionManagerListener, CastSession.class);
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Registers the listeners again. If no session is tracked yet, it picks up one that is already
     * running; that value is null when nothing is casting.
     */
    @Override
    protected void onResume() {
        castContext.addCastStateListener(castStateListener);
        castContext.getSessionManager().addSessionManagerListener(sessionManagerListener, CastSession.class);
        if (castSession == null) {
            castSession = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Stores the looked-up public IP in Constants.flag on each start, from a background thread
        // so a slow network does not hold up the screen. If the lookup throws, flag keeps its
        // previous value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Constants.flag = AppUtils.getPublicIp();

                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }).start();
    }

    /**
     * Forwards each framework callback, cast to CastSession, to a named method. Only the started,
     * resumed and ended cases change state: they keep castSession pointing at the live session and
     * invalidate the options menu so it is rebuilt.
     */
    private class CastSessionListener implements SessionManagerListener {

        @Override
        public void onSessionStarting(Session session) {
            sessionStarting((CastSession) session);
        }

        @Override
        public void onSessionResumeFailed(Session session, int error) {
            sessionResumeFailed((CastSession) session, error);
        }

        @Override
        public void onSessionStarted(Session session, String sessionId) {
            sessionStarted((CastSession) session, sessionId);
        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
            sessionResumed((CastSession) session, wasSuspended);
        }

        @Override
        public void onSessionEnding(Session session) {
            sessionEnding((CastSession) session);
        }

        @Override
        public void onSessionEnded(Session session, int error) {
            sessionEnded((CastSession) session, error);
        }

        @Override
        public void onSessionResuming(Session session, String sessionId) {
            sessionStartFailed((CastSession) session, sessionId);
        }

        @Override
        public void onSessionSuspended(Session session, int error) {
            sessionSuspended((CastSession) session, error);
        }

        @Override
        public void onSessionStartFailed(Session session, int error) {
            sessionStartFailedWithCode((CastSession) session, error);
        }

        public void sessionStarting(CastSession session) {
        }

        public void sessionStarted(CastSession session, String sessionId) {
            castSession = session;
            invalidateOptionsMenu();
        }

        public void sessionEnding(CastSession session) {
        }

        /**
         * Clears castSession only when the ended session is the one being tracked, so the end of
         * an older session cannot drop a newer one.
         */
        public void sessionEnded(CastSession session, int error) {
            if (session == castSession) {
                castSession = null;
            }
            invalidateOptionsMenu();
        }

        public void sessionSuspended(CastSession session, int reason) {
        }

        public void sessionResumed(CastSession session, boolean wasSuspended) {
            castSession = session;
            invalidateOptionsMenu();
        }

        public void sessionResumeFailed(CastSession session, int error) {
        }

        public void sessionStartFailed(CastSession session, String sessionId) {
        }

        public void sessionStartFailedWithCode(CastSession session, int error) {
        }
    }
}
