/** Stand-in for the Cast button set-up: the menu item starts and ends a session on a tap. */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        final CastContext castContext = CastContext.getSharedInstance(context);
        MenuItem item = menu.findItem(menuResourceId);
        item.setVisible(castContext.hasReceiver());
        // A tap starts or ends a session directly here; the real button opens a device chooser.
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                castContext.getSessionManager().toggleSession();
                return true;
            }
        });
        return item;
    }
}
