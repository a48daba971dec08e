/** Stand-in for the Cast image picker: chooses the artwork of a media item. */
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

public abstract class ImagePicker {

    /**
     * Abstract here; the real method returns the first image.
     */
    public abstract WebImage onPickImage(MediaMetadata metadata, int type);
}
