/** Stand-in for the Cast expanded controller: the loaded media's title and picked artwork URL. */
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.common.images.WebImage;

public class ExpandedControllerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CastContext castContext = CastContext.getSharedInstance(this);
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        MediaInfo media = session == null ? null : session.getRemoteMediaClient().getMediaInfo();
        // Plain text views only; the real activity shows artwork, a seek bar and playback buttons.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        layout.addView(title);
        if (media == null) {
            title.setText("No media");
        } else {
            MediaMetadata metadata = media.getMetadata();
            title.setText(metadata == null ? null : metadata.getString(MediaMetadata.KEY_TITLE));
            ImagePicker picker = castContext.getCastOptions().getCastMediaOptions().getImagePicker();
            WebImage image = picker == null ? null : picker.onPickImage(metadata, 0);
            TextView artwork = new TextView(this);
            artwork.setText(image == null ? null : image.getUrl().toString());
            layout.addView(artwork);
        }
        setContentView(layout);
    }
}
