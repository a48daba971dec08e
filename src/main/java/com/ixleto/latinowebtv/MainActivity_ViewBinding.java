/*
 * Connects MainActivity's seven view fields to views found by ID under the given root. Each lookup
 * fails with an exception naming the field when the view is missing or has another type. unbind
 * sets every field back to null and clears the stored target, so a second unbind throws
 * IllegalStateException.
 */
package com.ixleto.latinowebtv;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Assigns directly into the activity's package-private fields, so those fields must not be made
   * private. ButterKnife.bind in MainActivity.onCreate reaches this constructor.
   */
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navigationView'", NavigationView.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fabAdd, "field 'fab'", FloatingActionButton.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'appBarLayout'", AppBarLayout.class);
    target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsingToolbar, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.action_bar_title, "field 'toolbarTitle'", TextView.class);
    target.emptyDefault = Utils.findRequiredViewAsType(source, R.id.emptyDefaultList, "field 'emptyDefault'", TextView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.navigationView = null;
    target.fab = null;
    target.appBarLayout = null;
    target.collapsingToolbarLayout = null;
    target.toolbarTitle = null;
    target.emptyDefault = null;
  }
}
