package com.ixleto.latinowebtv.activity;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;

import com.ixleto.latinowebtv.R;

/**
 * Sets mProgressBar when constructed. a() clears the target and the field, and a second a() call
 * throws IllegalStateException.
 */
public class SignInActivity_ViewBinding implements Unbinder {
  private SignInActivity target;

  public SignInActivity_ViewBinding(SignInActivity target, View source) {
    this.target = target;

    target.mProgressBar = butterknife.a.a_2.a(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  public void a() {
    SignInActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
  }
}
