package com.ixleto.latinowebtv.expandedcontrols;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

/**
 * Full-screen controls for what is playing on the Cast receiver, opened after a channel is loaded
 * and from the Cast notification.
 */
public class ExpandedControlsActivity extends ExpandedControllerActivity {
}
