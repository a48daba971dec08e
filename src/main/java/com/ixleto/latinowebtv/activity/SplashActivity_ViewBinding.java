/*
 * Copies six views from the given source view into SplashActivity's fields, each found by id and
 * cast to its field type by findRequiredViewAsType; unbind later sets the same six fields to null.
 */
package com.ixleto.latinowebtv.activity;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixleto.latinowebtv.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    // Each view is required under its id in the inflated layout; the quoted field name goes into
    // the error when it is not there.
    target.homeMessage = Utils.findRequiredViewAsType(source, R.id.homeMessage, "field 'homeMessage'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mAddListContainer = Utils.findRequiredViewAsType(source, R.id.putListContainer, "field 'mAddListContainer'", LinearLayout.class);
    target.mNext = Utils.findRequiredViewAsType(source, R.id.next, "field 'mNext'", Button.class);
    target.textInputLayoutName = Utils.findRequiredViewAsType(source, R.id.editTextName, "field 'textInputLayoutName'", TextInputLayout.class);
    target.textInputLayoutUrl = Utils.findRequiredViewAsType(source, R.id.editTextUrl, "field 'textInputLayoutUrl'", TextInputLayout.class);
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    // target doubles as the bound flag: unbind clears it first, so a second call finds null and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.homeMessage = null;
    target.mProgressBar = null;
    target.mAddListContainer = null;
    target.mNext = null;
    target.textInputLayoutName = null;
    target.textInputLayoutUrl = null;
  }
}
