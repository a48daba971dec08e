/*
 * ButterKnife binder for InitActivity: the constructor looks up three views by id in source and
 * assigns them to the activity's fields, failing if any of them is missing or of the wrong type,
 * and unbind sets those fields back to null. unbind may run only once, because a second call finds
 * target already cleared and throws IllegalStateException.
 */
package com.ixleto.latinowebtv.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixleto.latinowebtv.R;

public class InitActivity_ViewBinding implements Unbinder {
  private InitActivity target;

  public InitActivity_ViewBinding(InitActivity target, View source) {
    this.target = target;

    target._containerService = Utils.findRequiredViewAsType(source, R.id.containerService, "field '_containerService'", LinearLayout.class);
    target._cancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field '_cancel'", Button.class);
    target._update = Utils.findRequiredViewAsType(source, R.id.update, "field '_update'", Button.class);
  }

  @Override
  public void unbind() {
    InitActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._containerService = null;
    target._cancel = null;
    target._update = null;
  }
}
