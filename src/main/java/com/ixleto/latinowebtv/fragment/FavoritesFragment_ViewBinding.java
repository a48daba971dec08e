/*
 * Attaches the two message views of a FavoritesFragment and detaches them again. The constructor
 * looks up noMessages and noMessagesText by id in the given view tree, each required and of the
 * stated type, and stores them in the fragment's fields; unbind sets them back to null.
 */
package com.ixleto.latinowebtv.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixleto.latinowebtv.R;

public class FavoritesFragment_ViewBinding implements Unbinder {
  private FavoritesFragment target;

  public FavoritesFragment_ViewBinding(FavoritesFragment target, View source) {
    this.target = target;

    target.mNoMessages = Utils.findRequiredViewAsType(source, R.id.noMessages, "field 'mNoMessages'", LinearLayout.class);
    target.mNoMessagesText = Utils.findRequiredViewAsType(source, R.id.noMessagesText, "field 'mNoMessagesText'", TextView.class);
  }

  @Override
  public void unbind() {
    FavoritesFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNoMessages = null;
    target.mNoMessagesText = null;
  }
}
