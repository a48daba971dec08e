/*
 * Acts as a startup gate that makes sure Google Play services are usable before the app continues.
 * onCreate wires the cancel and update buttons, then asks GoogleApiAvailability to make the
 * services available. When that task succeeds, the user goes to sign-in or to the splash screen
 * depending on FirebaseAuth's current user; when it fails, the hidden service panel appears. Each
 * navigation path finishes this activity, so pressing back does not return to it.
 */
package com.ixleto.latinowebtv.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.auth.FirebaseAuth;
import com.ixleto.latinowebtv.R;
import com.ixleto.latinowebtv.preferences.AppPreferences;

public class InitActivity extends AppCompatActivity {

    @BindView(R.id.containerService)
    LinearLayout _containerService;
    @BindView(R.id.cancel)
    Button _cancel;
    @BindView(R.id.update)
    Button _update;

    AppPreferences preferences;

    /**
     * Both navigation methods finish this activity and replace the default transition with a fade.
     */
    public void goToSignIn() {
        startActivity(new Intent(this, SignInActivity.class));
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

    public void goToSplash() {
        startActivity(new Intent(this, SplashActivity.class));
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);
        ButterKnife.bind(this);

        preferences = new AppPreferences(this);

        _containerService = findViewById(R.id.containerService);
        _cancel = findViewById(R.id.cancel);
        _update = findViewById(R.id.update);

        _cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Opens the Play Store entry for Google Play services through a market: URI, then closes
        // this screen.
        _update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.google.android.gms"));
                startActivity(intent);
                finish();

            }
        });


        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        googleAPI.isGooglePlayServicesAvailable(this);
        googleAPI.makeGooglePlayServicesAvailable(this).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // When task.isSuccessful() is true, a null from FirebaseAuth getCurrentUser() sends the user to sign-in;
                // anything else goes to splash.
                if (task.isSuccessful()) {
                    if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                        goToSignIn();
                    }else{
                        goToSplash();
                    }
                } else {
                    // The panel offering cancel or update is revealed only when the services could
                    // not be made available.
                    _containerService.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
