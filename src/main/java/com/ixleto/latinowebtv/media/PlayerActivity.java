/*
 * Shows one stream in a VideoView under a toolbar titled with the channel name. The intent extras
 * are read once in onCreate into fields. onStart and the options menu read those fields later, so
 * playback and the cast hand-off both use the values the activity was opened with.
 */
package com.ixleto.latinowebtv.media;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.VideoView;

import com.ixleto.latinowebtv.R;
import com.ixleto.latinowebtv.activity.CastActivity;

/**
 * Plays one channel on the phone. Extras: "extra_url", "extra_title" and, from the channel grid,
 * "extra_logo". The cast action hands the same three extras to CastActivity.
 */
public class PlayerActivity extends AppCompatActivity {

    VideoView videoView;
    String url;
    String title;
    String logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player);
        // A missing extra comes back as null; logo is absent unless the caller supplied it, and a
        // null logo is passed on as is.
        url = getIntent().getStringExtra("extra_url");
        title = getIntent().getStringExtra("extra_title");
        logo = getIntent().getStringExtra("extra_logo");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only because setSupportActionBar was called on
        // the line above.
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        videoView = (VideoView) findViewById(R.id.videoView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Started again on each return, e.g. from CastActivity, since onStop releases the stream.
        videoView.setVideoURI(Uri.parse(url));
        videoView.requestFocus();
        videoView.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the player so nothing keeps playing while another activity, such as
        // CastActivity, is in front.
        videoView.stopPlayback();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_player, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_cast) {
            Intent intent = new Intent(this, CastActivity.class);
            intent.putExtra("extra_url", url);
            intent.putExtra("extra_title", title);
            intent.putExtra("extra_logo", logo);
            startActivity(intent);
            return true;
        }
        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
