/*
 * Checks the main screen: its toolbar, its drawer, and the MAT and IFW tabs with their file rows.
 * It also checks a refused storage permission, the back key, search filtering, the drawer items'
 * intents and the help screen's link. Each row shows a name, then its size in KB to two decimals,
 * and is built from files written under tools before startMain.
 */
package com.zalsatro.xyj.matxyj;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;

import com.zalsatro.app.util.FileUtils;
import com.zalsatro.xyj.matxyj.Activity.HelpActivity;
import com.zalsatro.xyj.matxyj.Activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startsWithToolbarDrawerAndBothLists() throws Exception {
        // 1536 'x' characters make 1536 bytes, shown as 1536 / 1024 = 1.50 KB. The 8-byte <rules/>
        // file is 0.0078 KB, shown rounded to 0.01 KB.
        write(new File(tools, "apps.txt"), new String(new char[1536]).replace('\0', 'x'));
        write(new File(tools, "ifw/apps.txt.xml"), "<rules/>");
        MainActivity activity = startMain();

        assertEquals("MAT助手", ((Toolbar) activity.findViewById(R.id.mToolBar)).getTitle().toString());
        assertTrue(activity.findViewById(R.id.main_draw) instanceof DrawerLayout);
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        assertEquals("MAT", tabs.getTabAt(0).getText().toString());
        assertEquals("IFW", tabs.getTabAt(1).getText().toString());
        assertEquals(Collections.singletonList("apps.txt 1.50 KB"), rows(FileUtils.toolsList));
        assertEquals(Collections.singletonList("apps.txt.xml 0.01 KB"), rows(FileUtils.ifwList));
    }

    @Test
    public void refusedStorageShowsToastAndNoLists() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cleared first so that the null checked afterwards proves the denial builds no list.
        FileUtils.toolsList = null;
        // -1 is PackageManager.PERMISSION_DENIED, given here for each requested permission under
        // request code 1.
        activity.onRequestPermissionsResult(1, FileUtils.storagePermissions, new int[]{-1, -1});
        assertEquals("未获取储存权限,请去设置开启", toast());
        assertNull(FileUtils.toolsList);
    }

    @Test
    public void backClosesDrawerThenAsksForSecondPress() {
        MainActivity activity = startMain();
        DrawerLayout drawer = activity.findViewById(R.id.main_draw);
        drawer.openDrawer(Gravity.START, false);
        // Reset so that the null toast below proves closing the drawer shows no toast.
        ShadowToast.reset();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The drawer slides shut frame by frame.
        for (int i = 0; i < 100 && drawer.isDrawerOpen(Gravity.START); i++) {
            // The loop takes at most 100 steps of 16 ms, about 1.6 s of simulated time, so a
            // drawer that never shuts fails the assertion below instead of looping forever.
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertNull(toast());
        // With the drawer already shut, back is still consumed, and this time it asks for a second
        // press.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", toast());
    }

    @Test
    public void searchBoxFiltersBothLists() throws Exception {
        write(new File(tools, "Maps_1.0"), "a/b");
        write(new File(tools, "Camera_2.0"), "c/d");
        write(new File(tools, "ifw/maps.xml"), "<rules/>");
        write(new File(tools, "ifw/other.xml"), "<rules/>");
        MainActivity activity = startMain();

        ((EditText) activity.findViewById(R.id.main_search_edittext)).setText("MAP");
        // The upper-case MAP matches Maps_1.0 and maps.xml, so matching ignores case, and
        // Camera_2.0 and other.xml drop out. The 3 bytes of "a/b" show as 0.00 KB.
        assertEquals(Collections.singletonList("Maps_1.0 0.00 KB"), rows(FileUtils.toolsList));
        assertEquals(Collections.singletonList("maps.xml 0.01 KB"), rows(FileUtils.ifwList));
        ((EditText) activity.findViewById(R.id.main_search_edittext)).setText("");
        // An empty query brings back both MAT rows.
        assertEquals(2, rows(FileUtils.toolsList).size());
    }

    @Test
    public void drawerItemsStartTheirIntents() {
        MainActivity activity = startMain();
        selectDrawerItem(activity, R.id.nav_info);
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        selectDrawerItem(activity, R.id.nav_ds);
        // Only the scheme is checked, not the rest of the intent.
        assertEquals("alipayqr", shadowOf(activity).getNextStartedActivity().getScheme());
        selectDrawerItem(activity, R.id.nav_hb);
        Intent hb = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, hb.getAction());
        assertEquals(FileUtils.alipayAppUrl, hb.getDataString());
        selectDrawerItem(activity, R.id.nav_snowapp);
        assertEquals("开发中", toast());
        // This item only shows a toast and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With no payment app installed, nothing opens and the app stays up.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes the shadow application throw ActivityNotFoundException for
        // intents that nothing resolves, so reaching the assertion shows that both items handle
        // that case.
        selectDrawerItem(activity, R.id.nav_ds);
        selectDrawerItem(activity, R.id.nav_hb);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void helpLinkOpensBrowser() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.help_ifw).performClick();
        Intent intent = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the https prefix is checked, not the full address.
        assertTrue(intent.getDataString().startsWith("https://"));
    }
}
