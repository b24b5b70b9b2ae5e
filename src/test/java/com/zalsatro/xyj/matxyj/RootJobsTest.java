/*
 * Covers the root-backed jobs: the start-up root check, and converting a MAT list to an IFW rules
 * file and copying it to the system folder. It also covers rewriting the package-restrictions file
 * with a backup and a reboot, disabling components line by line under a progress dialog with
 * cancel, the RePkg screen's restore and delete of backups, and RootShell.runCommands. The tests
 * create su-deny under state to have root refused, and read reboot and pm-disabled there as the
 * record of what ran.
 */
package com.zalsatro.xyj.matxyj;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.widget.ListView;

import com.zalsatro.app.util.FileUtils;
import com.zalsatro.app.util.RootShell;
import com.zalsatro.xyj.matxyj.Activity.RePkg;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RootJobsTest extends AppTestBase {

    @Test
    public void rootCheckToastsOnlyWhenSuRefuses() throws Exception {
        // The check's io work runs in place, so it is over once startMain has idled.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        try {
            // Reset so that a null toast means the first start, with root granted, showed no toast
            // at all.
            ShadowToast.reset();
            startMain();
            assertNull(toast());
            // From here su refuses, so the second start must show the root toast.
            new File(state, "su-deny").createNewFile();
            startMain();
            assertEquals("好像没有获取Root权限.", toast());
        } finally {
            // Restores the default schedulers so that later tests run io work on its own threads
            // again.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void toIfwSortsComponentsAndCopiesToSystem() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.a";
        // Declared components: Plain and BootReceiver as services and Recv as a receiver;
        // SyncService and MainActivity are not declared at all.
        info.services = new ServiceInfo[]{new ServiceInfo(), new ServiceInfo()};
        info.services[0].name = "com.a.Plain";
        info.services[1].name = "com.a.BootReceiver";
        info.receivers = new ActivityInfo[]{new ActivityInfo()};
        info.receivers[0].name = "com.a.Recv";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        write(new File(tools, "lst"), "com.a/com.a.SyncService\ncom.a/com.a.MainActivity\ncom.a/com.a.BootReceiver\n"
                + "com.a/com.a.Plain\ncom.a/com.a.Recv\n");
        startMain();
        tapRow(FileUtils.toolsList, "lst");
        tapText("2IFW");
        confirm();

        File ifw = new File(tools, "ifw/lst.xml");
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ifw);
        // The expected grouping puts BootReceiver under broadcast although it is declared a
        // service, and puts the undeclared SyncService and MainActivity under service and
        // activity. Within each group the lines keep the file's order, so SyncService comes before
        // Plain.
        assertEquals(Arrays.asList("com.a/com.a.BootReceiver", "com.a/com.a.Recv"), names(doc.getDocumentElement(), "broadcast", "component-filter"));
        assertEquals(Arrays.asList("com.a/com.a.SyncService", "com.a/com.a.Plain"), names(doc.getDocumentElement(), "service", "component-filter"));
        assertEquals(Collections.singletonList("com.a/com.a.MainActivity"), names(doc.getDocumentElement(), "activity", "component-filter"));
        // The new rules file appears as an IFW row.
        assertTrue(rows(FileUtils.ifwList).get(0).startsWith("lst.xml "));
        // The second confirm accepts the follow-up prompt, which copies the rules file unchanged
        // into systemIfwDir.
        confirm();
        assertEquals(read(ifw), read(new File(FileUtils.systemIfwDir, "lst.xml")));
        assertEquals("应用成功", toast());
    }

    /** The name attributes of the child elements inside the first tag element under parent. */
    private static List<String> names(Element parent, String tag, String child) {
        // Only the first tag element is searched, and getElementsByTagName matches all
        // descendants, not just direct children. If no tag element exists, item(0) is null and the
        // call throws NullPointerException.
        NodeList nodes = ((Element) parent.getElementsByTagName(tag).item(0)).getElementsByTagName(child);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) names.add(((Element) nodes.item(i)).getAttribute("name"));
        return names;
    }

    @Test
    public void ifwFileAppliesToSystem() throws Exception {
        // The quote and space in the name must reach systemIfwDir unchanged.
        write(new File(tools, "ifw/it's a.xml"), "<rules/>");
        startMain();
        tapRow(FileUtils.ifwList, "it's a.xml");
        tapText("应用到系统");
        confirm();
        assertEquals("<rules/>", read(new File(FileUtils.systemIfwDir, "it's a.xml")));
    }

    @Test
    public void restrictionsDisableListedComponentsKeepBackupAndReboot() throws Exception {
        String original = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<package-restrictions>\n"
                + "<pkg name=\"com.a\"><enabled-components><item name=\"x\"/></enabled-components></pkg>\n"
                + "<pkg name=\"com.other\"><disabled-components><item name=\"y\"/></disabled-components></pkg>\n"
                + "</package-restrictions>\n";
        // com.a starts with an enabled-components element, and com.other with one disabled item,
        // y.
        File system = write(new File(FileUtils.packageRestrictionsFile), original);
        // com.missing has no pkg element in the file, and the rewrite must not add one.
        write(new File(tools, "lst"), "com.a/com.a.S1\ncom.a/com.a.S2\ncom.missing/com.missing.Z\n");
        startMain();
        tapRow(FileUtils.toolsList, "lst");
        tapText("应用到系统配置(快\\重启)");
        confirm();

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(system);
        NodeList pkgs = doc.getElementsByTagName("pkg");
        // There are still exactly two pkg elements, so no entry was created for com.missing.
        assertEquals(2, pkgs.getLength());
        Element a = (Element) pkgs.item(0);
        assertEquals(0, a.getElementsByTagName("enabled-components").getLength());
        // com.a loses its enabled-components and gains the part after each slash as a disabled
        // item, in file order.
        assertEquals(Arrays.asList("com.a.S1", "com.a.S2"), names(a, "disabled-components", "item"));
        // com.other is not in the list, so its disabled item y stays as it was.
        assertEquals(Collections.singletonList("y"), names((Element) pkgs.item(1), "disabled-components", "item"));
        String[] backups = new File(FileUtils.pkgDir).list();
        assertEquals(1, backups.length);
        // Exactly one backup exists, with a suffix of four, two and eight digits joined by dashes,
        // holding the file as it was before the rewrite.
        assertTrue(backups[0].matches("package-restrictions\\.xml\\.\\d{4}-\\d\\d-\\d{8}"));
        assertEquals(original, read(new File(FileUtils.pkgDir, backups[0])));
        assertTrue(new File(state, "reboot").exists());
    }

    @Test
    public void pmDisableRunsForEachLine() throws Exception {
        // com.b has no slash, yet it is still passed through as a line.
        write(new File(tools, "lst"), "com.a/com.a.S1\ncom.b\ncom.c/com.c.R\n");
        startMain();
        tapRow(FileUtils.toolsList, "lst");
        tapText("通过命令应用(慢\\不重启)");
        confirm();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The dialog stays up while the work runs and must be closed once 完成 is shown.
        assertTrue(progress.isShowing());
        waitFor(() -> "完成".equals(toast()));
        assertFalse(progress.isShowing());
        // Every line is recorded in order, exactly as written, including the package-only line.
        assertEquals("com.a/com.a.S1\ncom.b\ncom.c/com.c.R\n", read(new File(state, "pm-disabled")));

        // Without root the shell stops reading, and the long list cannot be written to it.
        new File(state, "su-deny").createNewFile();
        StringBuilder many = new StringBuilder();
        // 4000 lines of 15 to 18 bytes each come to 70,890 bytes in all.
        for (int i = 0; i < 4000; i++) many.append("com.a/com.a.S").append(i).append('\n');
        write(new File(tools, "lst"), many.toString());
        tapRow(FileUtils.toolsList, "lst");
        tapText("通过命令应用(慢\\不重启)");
        confirm();
        waitFor(() -> "禁用失败".equals(toast()));
    }

    @Test
    public void pmDisableCancelStopsTheTask() throws Exception {
        write(new File(tools, "lst"), "com.a/com.a.S1\ncom.b\ncom.c/com.c.R\ncom.d\ncom.e\n");
        startMain();
        tapRow(FileUtils.toolsList, "lst");
        tapText("通过命令应用(慢\\不重启)");
        confirm();
        // The second confirm, made while the task is running, cancels it.
        confirm();
        waitFor(() -> "用户取消操作".equals(toast()));
        // Waits 1.5 s and drains the main looper, so a late toast from work that kept going would
        // replace 用户取消操作 and fail the check below.
        Thread.sleep(1500);
        idle();
        assertEquals("用户取消操作", toast());
    }

    @Test
    public void rePkgRestoresAndDeletesBackups() throws Exception {
        write(new File(FileUtils.pkgDir, "package-restrictions.xml.20240101000000"), "old");
        // Two backups are set up, the second one with a space in its name.
        write(new File(FileUtils.pkgDir, "package-restrictions.xml.20240202 000000"), "new");
        File system = write(new File(FileUtils.packageRestrictionsFile), "current");
        RePkg rePkg = Robolectric.buildActivity(RePkg.class).setup().get();
        ListView list = rePkg.findViewById(R.id.fralist);
        // Both backups are listed, and row 1 is the one holding "new".
        assertEquals(2, list.getAdapter().getCount());
        // Tapping row 1 and confirming copies that backup over packageRestrictionsFile and leaves
        // the reboot marker.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idle();
        confirm();
        assertEquals("new", read(system));
        assertTrue(new File(state, "reboot").exists());

        list.setItemChecked(0, true);
        idle();
        // Checking a row opens the action mode, whose 删除 item shows in the action bar.
        rePkg.findViewById(R.id.menu3_delete).performClick();
        idle();
        confirm();
        // Only the unchecked backup is left in the folder, and the list drops to one row.
        assertEquals(Collections.singletonList("package-restrictions.xml.20240202 000000"),
                Arrays.asList(new File(FileUtils.pkgDir).list()));
        assertEquals(1, list.getAdapter().getCount());

        new File(FileUtils.pkgDir, "package-restrictions.xml.20240202 000000").delete();
        Robolectric.buildActivity(RePkg.class).setup();
        // With the folder empty, the screen shows the 空空如也 toast.
        assertEquals("空空如也", toast());
        // A file where the folder should be lists as empty too.
        new File(FileUtils.pkgDir).delete();
        // File.list returns null for a path that is not a directory, so the screen must treat null
        // the same as an empty folder.
        write(new File(FileUtils.pkgDir), "x");
        // Reset so that the toast checked below comes from this build and not from the earlier
        // one.
        ShadowToast.reset();
        Robolectric.buildActivity(RePkg.class).setup();
        assertEquals("空空如也", toast());
    }

    @Test
    public void runCommandsGivesOutputLines() {
        // Each output line becomes one entry, with the space inside "b c" kept; an empty command
        // list gives null, not an empty list.
        assertEquals(Arrays.asList("a", "b c"), RootShell.runCommands(Arrays.asList("echo a", "echo b c"), true));
        assertNull(RootShell.runCommands(Collections.emptyList(), true));
    }
}
