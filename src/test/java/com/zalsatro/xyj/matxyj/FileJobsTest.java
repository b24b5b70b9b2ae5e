/*
 * Drives the file actions on MAT and IFW rows through the main screen with Robolectric, then
 * checks the results on disk, in tab titles, in toasts and in the two FileUtils lists. install
 * adds a fake package to the shadow package manager so that component lookups can find it.
 * openDetails keeps the details screen's controller in detailsScreen so that a test can recreate
 * that same screen. The file also checks the counts logged by OneTapStop, the captcha image and
 * Base64 encoding of a file.
 */
package com.zalsatro.xyj.matxyj;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;
import android.util.Base64;
import android.view.View;

import com.zalsatro.app.util.CaptchaGenerator;
import com.zalsatro.app.util.FileUtils;
import com.zalsatro.xyj.matxyj.Activity.ComponentDetailsActivity;
import com.zalsatro.xyj.matxyj.Activity.MainActivity;
import com.zalsatro.xyj.matxyj.Activity.OneTapStop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FileJobsTest extends AppTestBase {

    /** Installs a package labelled "Maps", version 2.1, declaring the given activity and service. */
    private static void install(String pkg, int flags, String activity, String service) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "2.1";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = "Maps";
        info.applicationInfo.flags = flags;
        ActivityInfo a = new ActivityInfo();
        a.name = activity;
        a.packageName = pkg;
        info.activities = new ActivityInfo[]{a};
        ServiceInfo s = new ServiceInfo();
        s.name = service;
        s.packageName = pkg;
        info.services = new ServiceInfo[]{s};
        // Every call reuses the same label and version, which is why splitting an installed
        // package's lines yields a file named Maps_2.1.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Set by openDetails and read by detailsSortsComponentsByKind to recreate the screen; it stays
     * null until openDetails has run.
     */
    private ActivityController<ComponentDetailsActivity> detailsScreen;

    /** Opens 详情 on a MAT file. */
    private ComponentDetailsActivity openDetails(String file) {
        MainActivity main = startMain();
        tapRow(FileUtils.toolsList, file);
        tapText("详情");
        // Robolectric records the intent from the 详情 tap instead of starting it, so the details
        // screen is built here by hand from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        detailsScreen = Robolectric.buildActivity(ComponentDetailsActivity.class, intent).setup();
        return detailsScreen.get();
    }

    /** The tab titles once the io thread is done. */
    private static List<String> titles(ComponentDetailsActivity activity) throws Exception {
        TabLayout tabs = activity.findViewById(R.id.smart_tab);
        // The tabs only appear once background loading ends, so this polls until at least one tab
        // exists before reading titles.
        waitFor(() -> tabs.getTabCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        return titles;
    }

    private List<String> details(String file) throws Exception {
        return titles(openDetails(file));
    }

    @Test
    public void detailsSortsComponentsByKind() throws Exception {
        install("com.ex", 0, "com.ex.Main", "com.ex.Sync");
        write(new File(tools, "apps"), "com.ex/com.ex.MainActivity\ncom.ex/com.ex.Main\n"
                + "com.ex/com.ex.Sync\ncom.ex/com.ex.Other\n");
        // com.ex.Main and the undeclared com.ex.MainActivity both count as Activity, the declared
        // com.ex.Sync counts as Service, and com.ex.Other falls to Unknown; each title carries its
        // count.
        assertEquals(Arrays.asList("Activity(2)", "Service(1)", "Unknown(1)"), details("apps"));
        // Turning the phone rebuilds the screen and its tabs' lists.
        detailsScreen.recreate();
        assertEquals(Arrays.asList("Activity(2)", "Service(1)", "Unknown(1)"), titles(detailsScreen.get()));
    }

    @Test
    public void detailsOfPackageOnlyLineStopsWithToast() throws Exception {
        // This line has a package but no slash and no component part, so reading fails.
        write(new File(tools, "apps"), "com.ex\n");
        ComponentDetailsActivity activity = openDetails("apps");
        waitFor(() -> "读取失败".equals(toast()));
        // The progress view must be hidden after the failure rather than left showing.
        assertEquals(View.GONE, activity.findViewById(R.id.smart_pro).getVisibility());
    }

    @Test
    public void detailsOfMissingPackageToasts() throws Exception {
        write(new File(tools, "apps"), "com.none/com.none.SyncService\n");
        // com.none is not installed, yet com.none.SyncService still lands under Service; the
        // missing package only adds a warning toast.
        assertEquals(Collections.singletonList("Service(1)"), details("apps"));
        assertEquals("您还未安装该应用", toast());
    }

    @Test
    public void splitWritesOneFilePerPackage() throws Exception {
        install("com.ex", 0, "com.ex.Main", "com.ex.Sync");
        write(new File(tools, "mixed"), "com.ex/com.ex.A\ncom.ex/com.ex.B\ncom.none/com.none.C\n");
        startMain();
        tapRow(FileUtils.toolsList, "mixed");
        tapText("分解");
        confirm();
        waitFor(() -> rows(FileUtils.toolsList).size() == 3);
        // Sizes are bytes / 1024 to two places: the two com.ex lines are 16 + 16 = 32 bytes,
        // giving 0.03; the com.none line is 20 bytes, giving 0.02; mixed is 52 bytes, giving 0.05.
        // The expected order puts com.none before Maps_2.1, so the order is not plain ASCII.
        assertEquals(Arrays.asList("com.none 0.02 KB", "Maps_2.1 0.03 KB", "mixed 0.05 KB"), rows(FileUtils.toolsList));
        // Lines of the installed com.ex go to a file named label_version, while lines of the
        // uninstalled com.none go to a file named after the package.
        assertEquals("com.ex/com.ex.A\ncom.ex/com.ex.B\n", read(new File(tools, "Maps_2.1")));
        assertEquals("com.none/com.none.C\n", read(new File(tools, "com.none")));
    }

    @Test
    public void deleteRemovesMatAndIfwFiles() throws Exception {
        File mat = write(new File(tools, "apps"), "a/b");
        File ifw = write(new File(tools, "ifw/apps.xml"), "<rules/>");
        startMain();
        tapRow(FileUtils.toolsList, "apps");
        tapText("删除");
        confirm();
        tapRow(FileUtils.ifwList, "apps.xml");
        tapText("删除");
        confirm();
        // Both lists end empty and both files are gone, so each 删除 acts only on its own list's
        // file.
        assertEquals(Collections.emptyList(), rows(FileUtils.toolsList));
        assertEquals(Collections.emptyList(), rows(FileUtils.ifwList));
        assertFalse(mat.exists());
        assertFalse(ifw.exists());
    }

    @Test
    public void cancelClosesSheetAndRunsNothing() throws Exception {
        write(new File(tools, "apps"), "a/b");
        MainActivity main = startMain();
        tapRow(FileUtils.toolsList, "apps");
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        tapText("取消");
        assertFalse(sheet.isShowing());
        // assertSame shows that 取消 opened no further dialog, and the checks that follow show that
        // no screen started and no file was deleted.
        assertSame(sheet, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(new File(tools, "apps").exists());
    }

    /** The user, installed and system counts OneTapStop logs. */
    private static int[] counts() {
        // Cleared first so that the three lines read afterwards come only from this new OneTapStop
        // screen.
        ShadowLog.clear();
        Robolectric.buildActivity(OneTapStop.class).setup();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("getApplicationList");
        assertEquals(3, logs.size());
        int[] counts = new int[3];
        // The three log messages are parsed as integers in order: user, installed, system.
        for (int i = 0; i < 3; i++) counts[i] = Integer.parseInt(logs.get(i).msg);
        return counts;
    }

    @Test
    public void oneTapStopLogsAppCounts() {
        int[] before = counts();
        install("com.user", 0, "com.user.Main", "com.user.Sync");
        install("com.sys", ApplicationInfo.FLAG_SYSTEM, "com.sys.Main", "com.sys.Sync");
        int[] after = counts();
        // The installed count equals user plus system.
        assertEquals(after[1], after[0] + after[2]);
        // Installing one user app and one system app raises user by 1, system by 1 and installed
        // by 2.
        assertArrayEquals(new int[]{before[0] + 1, before[1] + 2, before[2] + 1}, after);
    }

    @Test
    public void captchaAndBase64() throws Exception {
        CaptchaGenerator captcha = new CaptchaGenerator();
        Bitmap image = captcha.drawCaptcha();
        assertEquals(300, image.getWidth());
        assertEquals(100, image.getHeight());
        // The code must be exactly four lowercase letters.
        assertTrue(captcha.getCode().matches("[a-z]{4}"));

        // The non-ASCII text makes the round trip compare raw bytes, not just ASCII characters.
        File file = write(new File(tools, "data"), "package/component\n组件");
        byte[] decoded = Base64.decode(FileUtils.encodeFileBase64(file.getPath()), Base64.DEFAULT);
        assertArrayEquals(java.nio.file.Files.readAllBytes(file.toPath()), decoded);
        // A missing file gives null rather than throwing.
        assertNull(FileUtils.encodeFileBase64(new File(tools, "missing").getPath()));
    }
}
