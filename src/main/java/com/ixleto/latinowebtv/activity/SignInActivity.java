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
import com.google.android.gms.c.b_2;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.auth.g;
import com.google.firebase.d_2;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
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
 * credential, then authListener reads /users/<email> to choose between SplashActivity and
 * MainActivity.
 */
public class SignInActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    private GoogleApiClient googleApiClient;
    private FirebaseAuth firebaseAuth;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    private DatabaseReference databaseRef;
    private FirebaseAuth.AuthStateListener authListener;
    private com.google.firebase.b.a_2 remoteConfig;
    private Handler handler = new Handler();
    /**
     * Static so other classes can read it without this instance. It stays null until this
     * activity's onCreate has run.
     */
    public static SharedPreferences prefs;
    AppPreferences prefsHelper;

    /**
     * Builds the credential from account.b() with null as the second argument and signs in to
     * firebaseAuth with it. Only two exception types get a message; any other failure shows
     * nothing.
     */
    private void firebaseAuthWithGoogle(final GoogleSignInAccount account) {
        final AuthCredential credential = GoogleAuthProvider.a(account.b(), null);
        // The success result is not used here. Once the Firebase user exists, authListener
        // (registered in onStart) calls checkUserData, and navigation happens there.
        firebaseAuth.a(credential).a(this, new com.google.android.gms.c.a_2<Object>() {
            @Override
            public void a(com.google.android.gms.c.e<Object> task) {
                if (task.b()) {
                }
            }
        }).a(new b_2() {
            @Override
            public void a(Exception exception) {
                if (exception instanceof g) {
                    Snackbar snackbar = Snackbar
                            .a(findViewById(android.R.id.content), "Su cuenta esta inhabilitada", Snackbar.LENGTH_INDEFINITE);
                    snackbar.e(ContextCompat.getColor(SignInActivity.this, R.color.colorAccent));
                    // Both actions restart InitActivity and finish this one, so the whole sign-in
                    // flow runs again from the start.
                    snackbar.a("Apelar", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(SignInActivity.this, InitActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    // The message text is recoloured white after the action colour is set. The
                    // Snackbar is indefinite, so it stays until the action is tapped.
                    View sbView = snackbar.a();
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(ContextCompat.getColor(SignInActivity.this, R.color.white));
                    snackbar.b();
                } else if (exception instanceof d_2) {
                    Snackbar snackbar = Snackbar
                            .a(findViewById(android.R.id.content), "Sin conexión a internet.", Snackbar.LENGTH_INDEFINITE);
                    snackbar.e(ContextCompat.getColor(SignInActivity.this, R.color.colorAccent));
                    snackbar.a("Refrescar", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(SignInActivity.this, InitActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    View sbView = snackbar.a();
                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(ContextCompat.getColor(SignInActivity.this, R.color.white));
                    snackbar.b();
                }
            }
        });
    }

    /**
     * Both branches wait for the remoteConfig task to succeed before doing anything else. On
     * failure the handler is empty, so neither sign-in nor the prompt happens.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.c()) {
            mProgressBar.setVisibility(View.VISIBLE);
          remoteConfig.c()
                  .a(new com.google.android.gms.c.c_2<Void>() {
                      @Override
                      public void a(Void aVoid) {
                          remoteConfig.b();
                          GoogleSignInAccount account = result.a();
                          firebaseAuthWithGoogle(account);
                      }
                  })
                  .a(new b_2() {
                      @Override
                      public void a(Exception e) {

                      }
                  });
        } else {
            // Signed out, show unauthenticated UI.
            mProgressBar.setVisibility(View.VISIBLE);
            // With no account, the user is asked to sign in. "Continuar" opens the Google chooser,
            // and the outcome comes back through onActivityResult.
            remoteConfig.c()
                    .a(new com.google.android.gms.c.c_2<Void>() {
                        @Override
                        public void a(Void aVoid) {
                            remoteConfig.b();
                            mProgressBar.setVisibility(View.GONE);
                            Snackbar snackbar = Snackbar
                                    .a(findViewById(android.R.id.content), "Inicia sesión para guardar tus listas en tus dispositivos", Snackbar.LENGTH_INDEFINITE);
                            snackbar.e(ContextCompat.getColor(SignInActivity.this, R.color.colorAccent));
                            snackbar.a("Continuar", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startGoogleSignIn();
                                }
                            });
                            View sbView = snackbar.a();
                            TextView textView = sbView.findViewById(R.id.snackbar_text);
                            textView.setTextColor(ContextCompat.getColor(SignInActivity.this, R.color.white));
                            snackbar.b();
                        }
                    }).a(new b_2() {
                @Override
                public void a(Exception e) {

                }
            });
        }
    }

    /**
     * Sets isDefaultList on the /users node inside a transaction. listUrl is not a URL here:
     * callers pass the user key, which saveList uses as the /save-lists path segment.
     */
    private void markDefaultList(DatabaseReference getList, boolean isDefaultList, final String listUrl) {
        getList.a(new Transaction.Handler() {
            @Override
            public Transaction.Result a(MutableData mutableData) {
                SavedList p = mutableData.a(SavedList.class);
                // A null value is returned unchanged, so a missing node is not created here.
                if (p == null) {
                    return Transaction.a(mutableData);
                } else {
                    p.isDefaultList = isDefaultList;
                    mutableData.a(p);
                    return Transaction.a(mutableData);
                }
            }

            @Override
            public void a(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                // Runs on success, failure and abort alike, since databaseError and committed are
                // not checked. The default list is saved and MainActivity opened in every case.
                saveList(listUrl, "Default Channels", "http://channels.example");
            }
        });
    }

    /**
     * Reads /users/<email> once. No node: create it and go to SplashActivity. isDefaultList true:
     * clear the flag, save the default list and go to MainActivity. Otherwise go to MainActivity
     * if /save-lists/<email> holds data, else to SplashActivity.
     */
    private void checkUserData(final String email, final String name, final String userIdList) {
        databaseRef.a("users")
                .a(email)
                .b(new ValueEventListener() {
                    @Override
                    public void a(DatabaseError databaseError) {
                        // -24: network error
                        if (databaseError.a() == -24) {
                            // Only code -24 shows a message; any other error leaves the screen
                            // unchanged and navigates nowhere.
                            Snackbar snackbar = Snackbar
                                    .a(findViewById(android.R.id.content), "Verifique su conexión a internet.", Snackbar.LENGTH_INDEFINITE);
                            snackbar.e(ContextCompat.getColor(SignInActivity.this, R.color.colorAccent));
                            snackbar.a("Refrescar", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openInit();
                                }
                            });
                            View sbView = snackbar.a();
                            TextView textView = sbView.findViewById(R.id.snackbar_text);
                            textView.setTextColor(ContextCompat.getColor(SignInActivity.this, R.color.white));
                            snackbar.b();
                        }
                    }

                    @Override
                    public void b(DataSnapshot dataSnapshot) {
                        SavedList currentUser = dataSnapshot.a(SavedList.class);
                        // Get user information
                        if (currentUser == null) {
                            // App new, create new node for user and open
                            SavedList user = new SavedList(
                                    name,
                                    userIdList);
                            // Case when for some reason the user has not created in firebase
                            databaseRef.a("users").a(email).a(user);
                            // Now pass to SplashActivity for set current playlist
                            openSplash();

                        } else {
                            // Logged-in state is set only on the paths that reach MainActivity. A
                            // newly created user leaves it unset, and SplashActivity then shows
                            // the list form.
                            if (currentUser.isDefaultList) {
                                // Default list flag set: clear it and save the default playlist
                                prefsHelper.setLoggedIn(true);
                                DatabaseReference getList =
                                        databaseRef.a("users").a(email);
                                // Passing false clears the flag, so the next sign-in takes the
                                // save-lists path instead of saving the default list again.
                                markDefaultList(getList, false, email);
                            } else {
                                // Check whether the user already has a saved list
                                databaseRef.a("save-lists")
                                        .a(email)
                                        .b(new ValueEventListener() {
                                            @Override
                                            public void a(DatabaseError databaseError) {
                                                if (databaseError.a() == -24) {
                                                    Snackbar snackbar = Snackbar
                                                            .a(findViewById(android.R.id.content), "Verifique su conexión a internet.", Snackbar.LENGTH_INDEFINITE);
                                                    snackbar.e(ContextCompat.getColor(SignInActivity.this, R.color.colorAccent));
                                                    snackbar.a("Refrescar", new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            openInit();
                                                        }
                                                    });
                                                    View sbView = snackbar.a();
                                                    TextView textView = sbView.findViewById(R.id.snackbar_text);
                                                    textView.setTextColor(ContextCompat.getColor(SignInActivity.this, R.color.white));
                                                    snackbar.b();
                                                }
                                            }

                                            @Override
                                            public void b(DataSnapshot dataSnapshot) {
                                                // Get user information
                                                Playlist playlist = dataSnapshot.a(Playlist.class);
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
     * url is the user key, not a link; listName and listUrl are the playlist fields. Example: url
     * "a@b" with key "k1" writes the Playlist values to /save-lists/a@b/k1.
     */
    private void saveList(String url, String listName, String listUrl) {
        // Store a new playlist at /save-lists/$userid/$saveid
        String userId = url;
        String timestamp = AppUtils.getTimestamp();
        String key = databaseRef.a("save-lists").a().c();
        Playlist savedList = new Playlist(userId, listName, listUrl, timestamp, true);
        Map postValues = savedList.toMap();
        Map childUpdates = new HashMap<>();
        childUpdates.put("/save-lists/" + userId + "/" + key, postValues);
        // A single multi-path update from the root. openMain is called right after, without
        // waiting for the write to finish.
        databaseRef.a(childUpdates);
        openMain();
    }


    /**
     * 9001 is also the request code checked in onActivityResult. Both must stay equal, or the
     * result is ignored.
     */
    private void startGoogleSignIn() {
        Intent signInIntent = Auth.k.a(googleApiClient);
        startActivityForResult(signInIntent, 9001);
    }

    private void showProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * finish() takes this activity off the back stack, so Back does not return to sign-in. The
     * fade applies because it is set right after startActivity.
     */
    public void openMain() {
        startActivity(new Intent(SignInActivity.this, MainActivity.class));
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void a(ConnectionResult connectionResult) {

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
        // Results for any other request code are ignored.
        if (requestCode == 9001) {
            GoogleSignInResult result = Auth.k.a(data);
            handleSignInResult(result);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);
        ButterKnife.a(this);
        prefs = getSharedPreferences(Constants.prefsName, MODE_PRIVATE);
        prefsHelper = new AppPreferences(this);
        // Database root reference; the users and save-lists paths in this class are relative to
        // it.
        databaseRef = FirebaseDatabase.a().b();
        remoteConfig = com.google.firebase.b.a_2.a();
        // Defaults from R.xml.remote_config_defaults are set before handleSignInResult starts any
        // remoteConfig task.
        remoteConfig.a(R.xml.remote_config_defaults);
        // Configure sign-in with the web client id.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.d)
                .a(getString(R.string.default_web_client_id))
                .b()
                .d();
        // Build a GoogleAPIClient with access to the Google Sign-In API and the
        // options specified by gso.
        googleApiClient = new GoogleApiClient.Builder(this)
                .a(this, this)
                .a(Auth.f, gso)
                .b();

        firebaseAuth = FirebaseAuth.a();
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void a(FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.b();
                if (user != null) {
                    // User is signed in
                    for (UserInfo profile : user.h()) {
                        // Only profiles whose b() value contains "google.com" trigger the lookup.
                        // user.f() is passed as the email key and user.a() as userIdList.
                        if (profile.b().contains("google.com")) {
                            checkUserData(user.f(), profile.c(), user.a());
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
        OptionalPendingResult<GoogleSignInResult> opr = Auth.k.b(googleApiClient);
        // A cached result is handled at once. Otherwise the progress bar shows until the callback
        // arrives, and handleSignInResult shows it again itself.
        if (opr.a()) {
            // If the user's account is in cache
            handleSignInResult(opr.b());
        } else {
            // If user account not in cache, try silent sign in.
            showProgress();
            opr.a(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void a(GoogleSignInResult googleSignInResult) {
                    hideProgress();
                    handleSignInResult(googleSignInResult);
                }
            });
        }
        // Paired with the removal in onStop, so only one listener is registered per start/stop
        // cycle.
        firebaseAuth.a(authListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // authListener is assigned in onCreate, so this check only matters if onStop runs before
        // it is set.
        if (authListener != null) {
            firebaseAuth.b(authListener);
        }
    }
}
