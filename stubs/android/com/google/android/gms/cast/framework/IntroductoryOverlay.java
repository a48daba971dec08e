/** Stand-in for the Cast introductory overlay: the title over the whole activity, gone on a tap. */
package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class IntroductoryOverlay {

    private final Activity activity;
    private final String titleText;
    private final int overlayColor;
    private final boolean singleTime;
    private final OnOverlayDismissedListener listener;
    private TextView view;

    private IntroductoryOverlay(Builder builder) {
        activity = builder.activity;
        titleText = builder.titleText;
        overlayColor = builder.overlayColor;
        singleTime = builder.singleTime;
        listener = builder.listener;
    }

    public void show() {
        // Single-time overlays are remembered only in memory for this context; the real overlay
        // records them in shared preferences, so each is shown once across launches.
        if (view != null || singleTime && !CastContext.getSharedInstance(activity).shownOverlays.add(titleText)) {
            return;
        }
        view = new TextView(activity);
        view.setText(titleText);
        view.setTextColor(Color.WHITE);
        view.setTextSize(24);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(overlayColor);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove();
                if (listener != null) {
                    listener.onOverlayDismissed();
                }
            }
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void remove() {
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
            view = null;
        }
    }

    public interface OnOverlayDismissedListener {

        void onOverlayDismissed();
    }

    public static class Builder {

        private final Activity activity;
        private String titleText;
        private int overlayColor;
        private boolean singleTime;
        private OnOverlayDismissedListener listener;

        /**
         * The menu item is ignored here; the real overlay spotlights the Cast button.
         */
        public Builder(Activity activity, MenuItem menuItem) {
            this.activity = activity;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        /** Takes a colour resource. */
        public Builder setOverlayColor(int colorResId) {
            overlayColor = ContextCompat.getColor(activity, colorResId);
            return this;
        }

        public Builder setSingleTime() {
            singleTime = true;
            return this;
        }

        public Builder setOnOverlayDismissedListener(OnOverlayDismissedListener listener) {
            this.listener = listener;
            return this;
        }

        public IntroductoryOverlay build() {
            return new IntroductoryOverlay(this);
        }
    }
}
