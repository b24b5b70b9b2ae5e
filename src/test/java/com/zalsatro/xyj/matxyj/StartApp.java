package com.zalsatro.xyj.matxyj;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.zalsatro.app.util.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test run): starts MyApp and the launcher activity
 * that the manifest names, as the phone would, with the tools folder at -Dtools=DIR (default: an
 * empty temporary folder), and prints what the first screen shows.
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        if (System.getProperty("tools") != null) {
            FileUtils.toolsDir = System.getProperty("tools");
            FileUtils.ifwDir = FileUtils.toolsDir + "/ifw";
            FileUtils.pkgDir = FileUtils.toolsDir + "/pkg";
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FileUtils.storagePermissions);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(launch);
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(AppCompatActivity.class), launch).setup().get();
        idle();
        System.out.println("== " + RuntimeEnvironment.getApplication().getClass().getSimpleName()
                + " / " + activity.getClass().getSimpleName());
        System.out.println("toolbar: " + ((Toolbar) activity.findViewById(R.id.mToolBar)).getTitle());
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        FileListFragment[] lists = {FileUtils.toolsList, FileUtils.ifwList};
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab " + tabs.getTabAt(i).getText() + ": " + rows(lists[i]));
        }
        System.out.println("toast: " + toast());
    }
}
