/** Stand-in for the Cast media options: image picker, notification, expanded controller. */
package com.google.android.gms.cast.framework.media;

public class CastMediaOptions {

    private ImagePicker imagePicker;

    public ImagePicker getImagePicker() {
        return imagePicker;
    }

    public static class Builder {

        private final CastMediaOptions options = new CastMediaOptions();

        public Builder setImagePicker(ImagePicker imagePicker) {
            options.imagePicker = imagePicker;
            return this;
        }

        /**
         * Notification options are discarded here; the real builder keeps them for the media
         * notification.
         */
        public Builder setNotificationOptions(NotificationOptions notificationOptions) {
            return this;
        }

        public Builder setExpandedControllerActivityClassName(String className) {
            return this;
        }

        public CastMediaOptions build() {
            return options;
        }
    }
}
