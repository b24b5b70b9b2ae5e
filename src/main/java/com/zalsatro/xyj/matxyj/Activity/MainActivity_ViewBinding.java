/*
 * Fills the six view fields of a MainActivity by looking up their IDs in a source view, and sets
 * them back to null on unbind; ButterKnife.bind in onCreate creates this binding.
 */
package com.zalsatro.xyj.matxyj.Activity;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalsatro.xyj.matxyj.R;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
    protected T target;

    public MainActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup throws if the ID is absent or the view has a different type, naming the
        // field in the message.
        target.mToolBar = Utils.findRequiredViewAsType(source, R.id.mToolBar, "field 'mToolBar'", Toolbar.class);
        target.editText = Utils.findRequiredViewAsType(source, R.id.main_search_edittext, "field 'editText'", EditText.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'tabLayout'", TabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
        target.navigationView = Utils.findRequiredViewAsType(source, R.id.main_naviga, "field 'navigationView'", NavigationView.class);
        target.mDrawer = Utils.findRequiredViewAsType(source, R.id.main_draw, "field 'mDrawer'", DrawerLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // The target is cleared at the end of unbind, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mToolBar = null;
        target.editText = null;
        target.tabLayout = null;
        target.viewPager = null;
        target.navigationView = null;
        target.mDrawer = null;

        this.target = null;
    }
}
