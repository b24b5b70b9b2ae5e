/*
 * Wires the three views of ComponentDetailsActivity into its fields and clears them again. The
 * constructor does the binding and a single unbind call undoes it.
 */
package com.zalsatro.xyj.matxyj.Activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalsatro.xyj.matxyj.R;

public class ComponentDetailsActivity_ViewBinding<T extends ComponentDetailsActivity> implements Unbinder {
  protected T target;

  public ComponentDetailsActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the layout has no view with that id or the view has another type, so a
    // missing or mistyped view fails here rather than later as a null field.
    target.smartTab = Utils.findRequiredViewAsType(source, R.id.smart_tab, "field 'smartTab'", TabLayout.class);
    target.smartPager = Utils.findRequiredViewAsType(source, R.id.smart_pager, "field 'smartPager'", ViewPager.class);
    target.smartPro = Utils.findRequiredViewAsType(source, R.id.smart_pro, "field 'smartPro'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of this method, so a second unbind call reaches this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.smartTab = null;
    target.smartPager = null;
    target.smartPro = null;

    this.target = null;
  }
}
