/*
 * Assigns ListFragment's two empty-message views from a root view, and unbind clears them again.
 */
package com.ixleto.latinowebtv.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixleto.latinowebtv.R;

public class ListFragment_ViewBinding implements Unbinder {
  private ListFragment target;

  public ListFragment_ViewBinding(ListFragment target, View source) {
    this.target = target;

    // Throws if either id is missing from source or is bound to a view of another type; the string
    // names the field in that error.
    target.mNoMessages = Utils.findRequiredViewAsType(source, R.id.noMessages, "field 'mNoMessages'", LinearLayout.class);
    target.mNoMessagesText = Utils.findRequiredViewAsType(source, R.id.noMessagesText, "field 'mNoMessagesText'", TextView.class);
  }

  @Override
  public void unbind() {
    ListFragment target = this.target;
    // A second unbind throws, because target is set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNoMessages = null;
    target.mNoMessagesText = null;
  }
}
