/** Stand-in for the Cast media notification options (no notification is shown here). */
package com.google.android.gms.cast.framework.media;

import java.util.List;

public class NotificationOptions {

    public static class Builder {

        private final NotificationOptions options = new NotificationOptions();

        /**
         * Actions are discarded here; the real builder keeps them.
         */
        public Builder setActions(List<String> actions, int[] compatActionIndices) {
            return this;
        }

        public Builder setTargetActivityClassName(String className) {
            return this;
        }

        public NotificationOptions build() {
            return options;
        }
    }
}
