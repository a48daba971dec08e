/*
 * Runs Google sign-in, silently on each start and interactively from a snackbar action, turns the
 * account into a Firebase session, and routes the user on once their database records are read.
 * onStart passes the silent sign-in result to handleSignInResult. That method fetches remote
 * config and then either signs in to Firebase or offers the interactive flow, whose result comes
 * back through onActivityResult to the same method. A Firebase auth state listener, added in
 * onStart and removed in onStop, reacts to a signed-in user by calling checkUserData.
 * checkUserData may run markDefaultList and saveList before openMain, openSplash or openInit
 * finishes this activity. Network failures show indefinite snackbars whose actions restart at
 * InitActivity.
 */
package com.ixleto.latinowebtv.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixleto.latinowebtv.MainActivity;
import com.ixleto.latinowebtv.R;
import com.ixleto.latinowebtv.model.Playlist;
import com.ixleto.latinowebtv.model.SavedList;
import com.ixleto.latinowebtv.preferences.AppPreferences;
import com.ixleto.latinowebtv.span.AppUtils;
import com.ixleto.latinowebtv.span.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * Decides where a signed-in user goes next. A Google account is exchanged for a Firebase
 * credential, then authListener reads /users/<uid> to choose between SplashActivity and
 * MainActivity.
 */
public class SignInActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built in onCreate with enableAutoManage, so Play services connects and disconnects it with
     * this activity's lifecycle; both the silent sign-in in onStart and startGoogleSignIn need it.
     */
    private GoogleApiClient googleApiClient;
    private FirebaseAuth firebaseAuth;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    /**
     * Root database reference; each read and write here builds its path under it, such as
     * users/<uid> and save-lists/<uid>.
     */
    private DatabaseReference databaseRef;
    /**
     * Created in onCreate, added in onStart and removed in onStop, so user lookups are only
     * triggered while the activity is started.
     */
    private FirebaseAuth.AuthStateListener authListener;
    /**
     * Fetched and activated in handleSignInResult before any Firebase sign-in; its defaults come
     * from remote_config_defaults, set in onCreate.
     */
    private FirebaseRemoteConfig remoteConfig;
    private Handler handler = new Handler();
    /**
     * Static, so this preferences object is reachable through the class itself; it is reassigned
     * on every onCreate.
     */
    public static SharedPreferences prefs;
    /**
     * Only setLoggedIn(true) is called on it here, just before paths that end in MainActivity.
     */
    AppPreferences prefsHelper;

    /**
     * Builds the credential from account.getIdToken() with null as the second argument and signs in to
     * firebaseAuth with it. Only two exception types get a message; any other failure shows
     * nothing.
     */
    private void firebaseAuthWithGoogle(final GoogleSignInAccount account) {
        // getIdToken() depends on onCreate having called requestIdToken with the web client id in
        // the sign-in options.
        final AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        // Success needs no handling here: a completed sign-in changes the Firebase auth state, and
        // authListener then picks up the user and calls checkUserData.
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // A disabled or removed account gets an indefinite snackbar whose action opens
                // InitActivity and closes this screen.
                if (exception instanceof FirebaseAuthInvalidUserException) {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(android.R.id.content), "Su cuenta esta inhabilitada", Snackbar.LENGTH_INDEFINITE);
                    snackbar.setActionTextColor(ContextCompat.getColor(SignInActivity.this, R.color.colorAccent));
                    snackbar.setAction("Apelar", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(SignInActivity.this, InitActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    View sbView = snackbar.getView();
                    // The snackbar's own text view is looked up by the design library id so its
                    // text color can be set to white regardless of theme; the other snackbars here
                    // do the same.
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(ContextCompat.getColor(SignInActivity.this, R.color.white));
                    snackbar.show();
                } else if (exception instanceof FirebaseNetworkException) {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(android.R.id.content), "Sin conexión a internet.", Snackbar.LENGTH_INDEFINITE);
                    snackbar.setActionTextColor(ContextCompat.getColor(SignInActivity.this, R.color.colorAccent));
                    snackbar.setAction("Refrescar", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(SignInActivity.this, InitActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    View sbView = snackbar.getView();
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(ContextCompat.getColor(SignInActivity.this, R.color.white));
                    snackbar.show();
                }
            }
        });
    }

    /**
     * Both branches wait for the remoteConfig task to complete before doing anything else. On
     * failure nothing is activated and they go on with the values already active.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        // Success path: show progress, fetch config, and only once the fetch task completes
        // exchange the Google account for a Firebase session.
        if (result.isSuccess()) {
            mProgressBar.setVisibility(View.VISIBLE);
          // onComplete fires for a failed fetch as well as a successful one, so the Firebase
          // sign-in goes ahead in both cases; the failure listener adds nothing.
          remoteConfig.fetch()
                  .addOnCompleteListener(new OnCompleteListener<Void>() {
                      @Override
                      public void onComplete(Task<Void> task) {
                          remoteConfig.activateFetched();
                          // result is used inside the callback, so it has to stay effectively
                          // final; the account carries the ID token firebaseAuthWithGoogle needs.
                          GoogleSignInAccount account = result.getSignInAccount();
                          firebaseAuthWithGoogle(account);
                      }
                  })
                  .addOnFailureListener(new OnFailureListener() {
                      @Override
                      public void onFailure(Exception e) {

                      }
                  });
        } else {
            // Signed out, show unauthenticated UI.
            mProgressBar.setVisibility(View.VISIBLE);
            // Failed or cancelled Google sign-in: once the fetch completes, progress is hidden and
            // an indefinite snackbar offers startGoogleSignIn, whose result comes back here
            // through onActivityResult.
            remoteConfig.fetch()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            remoteConfig.activateFetched();
                            mProgressBar.setVisibility(View.GONE);
                            Snackbar snackbar = Snackbar
                                    .make(findViewById(android.R.id.content), "Inicia sesión para guardar tus listas en tus dispositivos", Snackbar.LENGTH_INDEFINITE);
                            snackbar.setActionTextColor(ContextCompat.getColor(SignInActivity.this, R.color.colorAccent));
                            snackbar.setAction("Continuar", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startGoogleSignIn();
                                }
                            });
                            View sbView = snackbar.getView();
                            TextView textView = sbView.findViewById(R.id.snackbar_text);
                            textView.setTextColor(ContextCompat.getColor(SignInActivity.this, R.color.white));
                            snackbar.show();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {

                }
            });
        }
    }

    /**
     * Sets isDefaultList on the /users node inside a transaction. userId is the user key, which
     * saveList uses as the /save-lists path segment.
     */
    private void markDefaultList(DatabaseReference userRef, boolean isDefaultList, final String userId) {
        // Firebase may run doTransaction more than once, possibly first with a null local value,
        // so it only rewrites the flag; a null value is committed unchanged.
        userRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                SavedList user = mutableData.getValue(SavedList.class);
                if (user == null) {
                    return Transaction.success(mutableData);
                } else {
                    // Example: a node read with isDefaultList true is written back with false, the
                    // value checkUserData passes in.
                    user.isDefaultList = isDefaultList;
                    mutableData.setValue(user);
                    return Transaction.success(mutableData);
                }
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                // Runs after a commit, an abort or an error alike; databaseError and committed are
                // not checked, so saveList stores the default playlist and opens MainActivity in
                // every case.
                saveList(userId, "Default Channels", "http://channels.example");
            }
        });
    }

    /**
     * Reads /users/<userId> once. No node: create it and go to SplashActivity. isDefaultList true:
     * clear the flag, save the default list and go to MainActivity. Otherwise go to MainActivity
     * if /save-lists/<userId> holds data, else to SplashActivity.
     */
    private void checkUserData(final String userId, final String email, final String displayName) {
        // Single-value read: the listener fires once and is then removed, so later changes to the
        // node do not route the user again.
        databaseRef.child("users")
                .child(userId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        if (databaseError.getCode() == DatabaseError.NETWORK_ERROR) {
                            // Only a network error shows a message; any other error leaves the screen
                            // unchanged and navigates nowhere.
                            Snackbar snackbar = Snackbar
                                    .make(findViewById(android.R.id.content), "Verifique su conexión a internet.", Snackbar.LENGTH_INDEFINITE);
                            snackbar.setActionTextColor(ContextCompat.getColor(SignInActivity.this, R.color.colorAccent));
                            snackbar.setAction("Refrescar", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openInit();
                                }
                            });
                            View sbView = snackbar.getView();
                            TextView textView = sbView.findViewById(R.id.snackbar_text);
                            textView.setTextColor(ContextCompat.getColor(SignInActivity.this, R.color.white));
                            snackbar.show();
                        }
                    }

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A missing node gives null, which marks a first-time user; the setValue
                        // on that branch is queued and openSplash runs without waiting for the
                        // write.
                        SavedList currentUser = dataSnapshot.getValue(SavedList.class);
                        // Get user information
                        if (currentUser == null) {
                            // App new, create new node for user and open
                            SavedList user = new SavedList(
                                    email,
                                    displayName);
                            // Case when for some reason the user has not created in firebase
                            databaseRef.child("users").child(userId).setValue(user);
                            // Now pass to SplashActivity for set current playlist
                            openSplash();

                        } else {
                            if (currentUser.isDefaultList) {
                                // Default list flag set: clear it and save the default playlist
                                prefsHelper.setLoggedIn(true);
                                DatabaseReference userRef =
                                        databaseRef.child("users").child(userId);
                                // setLoggedIn(true) is stored before the transaction starts;
                                // navigation happens later, when the transaction completes and
                                // saveList calls openMain.
                                markDefaultList(userRef, false, userId);
                            } else {
                                // Check whether the user already has a saved list
                                databaseRef.child("save-lists")
                                        .child(userId)
                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {
                                                // Mirrors the outer onCancelled, so a failure on
                                                // either read offers the same restart through
                                                // InitActivity.
                                                if (databaseError.getCode() == DatabaseError.NETWORK_ERROR) {
                                                    Snackbar snackbar = Snackbar
                                                            .make(findViewById(android.R.id.content), "Verifique su conexión a internet.", Snackbar.LENGTH_INDEFINITE);
                                                    snackbar.setActionTextColor(ContextCompat.getColor(SignInActivity.this, R.color.colorAccent));
                                                    snackbar.setAction("Refrescar", new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            openInit();
                                                        }
                                                    });
                                                    View sbView = snackbar.getView();
                                                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                                                    textView.setTextColor(ContextCompat.getColor(SignInActivity.this, R.color.white));
                                                    snackbar.show();
                                                }
                                            }

                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                // Get user information
                                                Playlist playlist = dataSnapshot.getValue(Playlist.class);
                                                // An absent save-lists node gives null here, which
                                                // sends the user to SplashActivity to set up a list;
                                                // any playlist found counts as logged in.
                                                if (playlist != null) {
                                                    // User exist in firebase and has own saved list, start MainActivity
                                                    prefsHelper.setLoggedIn(true);
                                                    openMain();

                                                } else {
                                                    // No saved list for the user
                                                    openSplash();
                                                }
                                            }
                                        });
                            }

                        }
                    }
                });
    }

    /**
     * userId is the user key; listName and listUrl are the playlist fields. Example: userId
     * "u1" with key "k1" writes the Playlist values to /save-lists/u1/k1.
     */
    private void saveList(String userId, String listName, String listUrl) {
        // Store a new playlist at /save-lists/$userid/$saveid
        String timestamp = AppUtils.getTimestamp();
        // push().getKey() only generates a unique, time-ordered key locally; nothing is written
        // until updateChildren.
        String key = databaseRef.child("save-lists").push().getKey();
        Playlist savedList = new Playlist(userId, listName, listUrl, timestamp, true);
        // toMap turns the playlist into field values so the multi-path update can write them under
        // a single path.
        Map postValues = savedList.toMap();
        Map childUpdates = new HashMap<>();
        // The path is taken from the database root because updateChildren is called on databaseRef
        // itself.
        childUpdates.put("/save-lists/" + userId + "/" + key, postValues);
        databaseRef.updateChildren(childUpdates);
        // Navigation follows at once; the update is queued and not awaited, so leaving this screen
        // does not depend on the write succeeding.
        openMain();
    }


    private void startGoogleSignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // 9001 is the request code onActivityResult checks; both places must keep the same value.
        startActivityForResult(signInIntent, 9001);
    }

    private void showProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
    }

    public void openMain() {
        // finish removes this screen from the back stack, and overridePendingTransition, called
        // after startActivity and finish, replaces the default animation with a fade; openSplash
        // and openInit follow the same order.
        startActivity(new Intent(SignInActivity.this, MainActivity.class));
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    public void openSplash() {
        startActivity(new Intent(SignInActivity.this, SplashActivity.class));
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void openInit() {
        startActivity(new Intent(SignInActivity.this, InitActivity.class));
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes only reach the superclass call.
        if (requestCode == 9001) {
            // The result wraps both success and failure, and handleSignInResult chooses the branch
            // from isSuccess().
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind must follow setContentView so the progress_bar view exists when
        // mProgressBar is bound.
        setContentView(R.layout.activity_init);
        ButterKnife.bind(this);
        prefs = getSharedPreferences(Constants.prefsName, MODE_PRIVATE);
        prefsHelper = new AppPreferences(this);
        databaseRef = FirebaseDatabase.getInstance().getReference();
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Defaults are in place before any fetch, so config reads have values even when the fetch
        // in handleSignInResult fails.
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        // Configure sign-in with the web client id.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // Build a GoogleAPIClient with access to the Google Sign-In API and the
        // options specified by gso.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        firebaseAuth = FirebaseAuth.getInstance();
        // Firebase calls this when it is registered, with the current user, and again after each
        // sign-in or sign-out, so a user already signed in to Firebase is routed without a new
        // Google sign-in.
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    for (UserInfo profile : user.getProviderData()) {
                        // Only profiles whose getProviderId() value contains "google.com" trigger the lookup.
                        if (profile.getProviderId().contains("google.com")) {
                            // The uid keys both /users and /save-lists; the email comes from the
                            // Google profile and the display name from the Firebase user. If
                            // several profiles match, checkUserData runs once for each match.
                            checkUserData(user.getUid(), profile.getEmail(), user.getDisplayName());
                        }
                    }
                } else {
                    // User is signed out
                    Log.d("SigInActivity", "onAuthStateChanged:signed_out");
                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // Try to reuse a cached Google sign-in.
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(googleApiClient);
        // isDone true means get() returns without blocking, so the cached result is handled inside
        // onStart.
        if (opr.isDone()) {
            // If the user's account is in cache
            handleSignInResult(opr.get());
        } else {
            // If user account not in cache, try silent sign in.
            showProgress();
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {
                    // hideProgress is followed by handleSignInResult, which shows the progress bar
                    // again while remote config is fetched.
                    hideProgress();
                    handleSignInResult(googleSignInResult);
                }
            });
        }
        // Paired with removeAuthStateListener in onStop, so each start registers the listener
        // once.
        firebaseAuth.addAuthStateListener(authListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (authListener != null) {
            // Removing the listener stops auth changes from triggering checkUserData while the
            // activity is stopped.
            firebaseAuth.removeAuthStateListener(authListener);
        }
    }
}
