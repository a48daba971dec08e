/*
 * Supplies the options the Cast framework reads when it starts. It builds a media notification
 * with skip, play/pause and stop-casting buttons. Tapping the notification opens
 * ExpandedControlsActivity, which is also the expanded controller. The options also name the
 * receiver application to launch. ArtworkPicker chooses which image from the media metadata the
 * notification and lock screen use.
 */
package com.ixleto.latinowebtv;

import android.content.Context;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.google.android.gms.common.images.WebImage;
import com.ixleto.latinowebtv.expandedcontrols.ExpandedControlsActivity;

import java.util.Arrays;
import java.util.List;

public class CastOptionsProvider implements OptionsProvider {

    /**
     * Provide an app ID.
     */
    @Override
    public CastOptions getCastOptions(Context context) {
        // The int array holds indices into the action list for the compact notification view. With
        // indices 1 and 2, the compact view shows the playback toggle and the stop-casting button,
        // but not skip-next.
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setActions(Arrays.asList(
                        "com.google.android.gms.cast.framework.action.SKIP_NEXT",
                        "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK",
                        "com.google.android.gms.cast.framework.action.STOP_CASTING"), new int[] {1, 2})
                .setTargetActivityClassName(ExpandedControlsActivity.class.getName())
                .build();




        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setImagePicker(new ArtworkPicker())
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                .build();

        // The receiver application ID tells the framework which receiver app to launch on the Cast
        // device when a session starts.
        return new CastOptions.Builder()
                .setReceiverApplicationId("CC1AD845")
                .setCastMediaOptions(mediaOptions)
                .build();
    }


    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Returning null adds no session providers beyond the framework's own Cast provider.
        return null;
    }

    /**
     * Override ImagePicker so we can choose which image to display for our notification and
     * lockscreen views
     */
    private static class ArtworkPicker extends ImagePicker {
        /**
         * When there is exactly one image, it is returned for every type. With two or more, type 0
         * takes the first image and any other type takes the second. For example, type 1 with
         * images [a, b] yields b.
         */
        @Override
        public WebImage onPickImage(MediaMetadata metadata, int type) {
            WebImage image = null;
            // Yields null unless metadata is present and hasImages() holds.
            if (metadata != null && metadata.hasImages()) {
                List<WebImage> images = metadata.getImages();
                if (images.size() == 1) {
                    image = images.get(0);
                } else {
                    image = type == 0 ? images.get(0) : images.get(1);
                }
            }
            return image;
        }
    }
}
