/*
 * Lets a user create their first playlist, or skips that step for users the preferences mark as
 * logged in, then moves to MainActivity, sometimes through an interstitial ad. onStart hides the
 * form for logged-in users and, once remote config has been fetched, runs checkSavedList or
 * schedules showAd. For others, the next button runs submitForm, which checks and completes the
 * URL and hands it to checkUserAndStart; that reads /users/<uid>, and saveList writes the playlist
 * and schedules openMain. Every delayed navigation is stored in navigationTask on handler, and
 * onStop cancels it. The preference flags isLoggedIn and isVerifyUpdate carry the routing decision
 * across starts.
 */
package com.ixleto.latinowebtv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixleto.latinowebtv.MainActivity;
import com.ixleto.latinowebtv.R;
import com.ixleto.latinowebtv.preferences.AppPreferences;
import com.ixleto.latinowebtv.model.SavedList;
import com.ixleto.latinowebtv.span.AppUtils;
import com.ixleto.latinowebtv.span.Constants;
import com.ixleto.latinowebtv.model.Playlist;

import java.util.HashMap;
import java.util.Map;

/**
 * Each database path here is built from currentUserId(), which comes from BaseFirebaseActivity.
 */
public class SplashActivity extends BaseFirebaseActivity {

    /**
     * Delay in milliseconds before navigationTask runs; it is static, so a change affects every
     * instance.
     */
    static int splashDelayMs = 1000;
    @BindView(R.id.homeMessage)
    TextView homeMessage;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.putListContainer)
    LinearLayout mAddListContainer;
    @BindView(R.id.next)
    Button mNext;
    @BindView(R.id.editTextName)
    TextInputLayout textInputLayoutName;
    @BindView(R.id.editTextUrl)
    TextInputLayout textInputLayoutUrl;

    /**
     * Replaced on each showAd call; loadAdRequest loads whatever this field holds.
     */
    InterstitialAd interstitialAd;
    private FirebaseRemoteConfig remoteConfig;
    private Handler handler;
    /**
     * Each postDelayed overwrites this field, so onStop can only remove the most recently
     * scheduled task.
     */
    private Runnable navigationTask;
    AppPreferences prefsHelper;
    private DatabaseReference databaseRef;

    /**
     * doTransaction only changes isDefaultList on an existing user node; completion, whatever its
     * outcome, saves the default playlist and sets the verify-update flag so later starts skip
     * checkSavedList.
     */
    private void markDefaultList(DatabaseReference userRef, boolean isDefaultList, final String userId) {
        userRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                SavedList user = mutableData.getValue(SavedList.class);
                if (user == null) {
                    return Transaction.success(mutableData);
                } else {
                    user.isDefaultList = isDefaultList;
                    mutableData.setValue(user);
                    return Transaction.success(mutableData);
                }
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                // Transaction completed
                saveList(userId, "Default Channels", "http://channels.example");
                prefsHelper.setVerifyUpdate(true);
            }
        });
    }

    private void checkUserAndStart(final String listName, final String listUrl) {
        // Reads the user node once before saving; a missing node throws away the form data and
        // opens InitActivity.
        databaseRef.child("users")
                .child(currentUserId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        AppUtils.showToast(SplashActivity.this, "Verifique su conexión a internet e intentar de nuevo");
                        // The form is enabled again for a retry because submitForm disabled it
                        // before this read.
                        setFormEnabled(true);
                    }

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        SavedList user = dataSnapshot.getValue(SavedList.class);
                        if (user != null) {
                            prefsHelper.setLoggedIn(true);
                            mProgressBar.setVisibility(View.VISIBLE);
                            // Subscribe main topic
                            FirebaseMessaging.getInstance().subscribeToTopic("news");
                            prefsHelper.setSubscribeNotification(true);
                            // And create playlist
                            if (listUrl.contains("channels.example")) {
                                // Default list
                                saveList(currentUserId(), "Default Channels", "http://channels.example");
                            } else {
                                // The form stays disabled on this path; saveList schedules
                                // MainActivity after splashDelayMs.
                                saveList(currentUserId(), listName, listUrl);
                            }
                        } else {
                            // Case when for some reason the user has not created in firebase
                            AppUtils.showToast(SplashActivity.this, "Debe iniciar sesión para guardar una lista");
                            openInit();
                        }
                    }
                });
    }


    /**
     * Writes one Playlist under /save-lists/<userId>/<key>, then opens MainActivity after
     * splashDelayMs unless onStop cancels it first.
     */
    private void saveList(String userId, String listName, String listUrl) {
        // Store a new playlist at /save-lists/$userid/$saveid
        String timestamp = AppUtils.getTimestamp();
        // push().getKey() generates a unique key locally without writing anything.
        String key =
                databaseRef
                        .child("save-lists")
                        .push().getKey();
        Playlist savedList = new Playlist(userId, listName, listUrl, timestamp, true);
        Map postValues = savedList.toMap();
        Map childUpdates = new HashMap<>();
        childUpdates.put("/save-lists/" + userId + "/" + key, postValues);
        // The write is queued and not awaited; navigation is timed only by splashDelayMs.
        databaseRef.updateChildren(childUpdates);
        navigationTask =
                new Runnable() {
                    @Override
                    public void run() {
                        openMain();
                    }
                };
        handler.postDelayed(navigationTask, splashDelayMs);
    }

    /**
     * Both inputs are disabled and the next button is hidden, not just disabled, so no second
     * submit can start while a save is pending.
     */
    private void setFormEnabled(boolean enabled) {
        textInputLayoutName.setEnabled(enabled);
        textInputLayoutUrl.setEnabled(enabled);
        if (enabled) {
            mNext.setVisibility(View.VISIBLE);
        } else {
            mNext.setVisibility(View.GONE);
        }
    }

    private void submitForm() {
        String listName = textInputLayoutName.getEditText().getText().toString();
        String listUrl = textInputLayoutUrl.getEditText().getText().toString();

        // The name is checked first, so with both fields empty only the name shows an error; text
        // made only of spaces passes TextUtils.isEmpty.
        if (TextUtils.isEmpty(listName)) {
            textInputLayoutName.setError("Requerido");
        } else if (TextUtils.isEmpty(listUrl)) {
            textInputLayoutUrl.setError("Requerido");
        } else {
            // form valid, start process
            setFormEnabled(false);
            if (listUrl.startsWith("http://") | listUrl.startsWith("https://")) {
                checkUserAndStart(listName, listUrl);
            } else {
                checkUserAndStart(listName, "http://" + listUrl);
            }
        }
    }


    /**
     * Loads an interstitial with the unit id read from remoteConfig. Both onAdFailedToLoad(int errorCode) and onAdClosed()
     * call openMain, so either callback leaves this screen.
     */
    private void showAd() {
        interstitialAd = new InterstitialAd(this);
        // The unit id is read from remoteConfig, so it falls back to remote_config_defaults when
        // nothing has been fetched.
        interstitialAd.setAdUnitId(remoteConfig.getString(Constants.adIdKey));
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Shown as soon as it loads; MainActivity then opens only when the user closes it.
                interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                openMain();
            }

            @Override
            public void onAdClosed() {
                openMain();
            }

        });
        loadAdRequest();
    }

    private void checkSavedList() {
        // onCancelled below leaves this progress bar visible and only shows a toast, so the user
        // stays on this screen.
        mProgressBar.setVisibility(View.VISIBLE);
        databaseRef.child("users")
                .child(currentUserId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        AppUtils.showToast(SplashActivity.this, "Verifique su conexión a internet e intentar de nuevo");
                    }

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        SavedList currentUser = dataSnapshot.getValue(SavedList.class);
                        if (currentUser != null) {
                            // Default flag set: the transaction clears it, and its completion
                            // saves the default playlist and schedules MainActivity.
                            if (currentUser.isDefaultList) {
                                DatabaseReference userRef =
                                        databaseRef.child("users").child(currentUserId());
                                markDefaultList(userRef, false, currentUserId());
                            } else {
                                navigationTask = new Runnable() {
                                    @Override
                                    public void run() {
                                        showAd();
                                    }
                                };
                                handler.postDelayed(navigationTask, splashDelayMs);
                                // The flag is set as soon as the ad is scheduled, so later starts
                                // take the direct ad path in onStart.
                                prefsHelper.setVerifyUpdate(true);
                            }
                        } else {
                            // Case when for some reason the user has not created in firebase
                            AppUtils.showToast(SplashActivity.this, "Debe iniciar sesión para guardar una lista");
                            openInit();
                        }
                    }
                });
    }


    public void openInit() {
        startActivity(new Intent(SplashActivity.this, InitActivity.class));
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    public void openMain() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Must run after showAd has assigned interstitialAd and its listener, since the listener
     * decides navigation once the request finishes.
     */
    void loadAdRequest() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("10E8A4DF68FE9305055FE45E2CFE1F2E")
                .build();
        interstitialAd.loadAd(adRequest);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        prefsHelper = new AppPreferences(this);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        databaseRef = FirebaseDatabase.getInstance().getReference();
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        // Created here so onStop always has a handler on which to cancel navigationTask.
        handler = new Handler();
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Hide the list form if the user is already logged in
        if (prefsHelper.isLoggedIn()) {
            homeMessage.setVisibility(View.GONE);
            mAddListContainer.setVisibility(View.GONE);
        } else {
            // Logged-out users see the form with progress hidden; nothing navigates for them after
            // the fetch, so submitForm is their only way forward.
            mProgressBar.setVisibility(View.GONE);
        }

       // Scoped to this activity, so a fetch that completes after onStop does nothing; the next
       // onStart fetches again. A failed fetch activates nothing and goes on with the defaults.
       remoteConfig.fetch()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // Once the config is successfully fetched it must be activated before newly fetched
                        // values are returned.
                        remoteConfig.activateFetched();
                        // Logged-in routing: without the verify flag checkSavedList inspects the
                        // user node; with it, the ad is scheduled after splashDelayMs.
                        if (prefsHelper.isLoggedIn()) {
                            if (!prefsHelper.isVerifyUpdate()) {
                                checkSavedList();
                            } else {
                                navigationTask = new Runnable() {
                                    @Override
                                    public void run() {
                                        showAd();
                                    }
                                };
                                handler.postDelayed(navigationTask, splashDelayMs);
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    @Override
    public void onStop() {
        // Cancelled before super.onStop so a pending openMain or showAd cannot fire after the
        // screen is left; the next onStart schedules it again.
        handler.removeCallbacks(navigationTask);
        super.onStop();
    }


}
