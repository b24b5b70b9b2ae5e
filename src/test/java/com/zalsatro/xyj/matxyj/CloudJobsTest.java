/*
 * Runs the cloud backup and restore menu items end to end against a CloudDriveServer on a local
 * port. Before each test, CloudSync's static login fields and MainActivity.prefs are cleared and
 * CloudSync.server is pointed at a new server, so no session or account carries over between
 * tests. Each test starts the app, optionally with an account already stored in the "jg" shared
 * preferences, picks a drawer item and waits for the loading dialog's outcome text. Zips are built
 * and read in memory to compare the drive's stored file with the tools folder. The last test calls
 * HttpClientHelper.postForm directly.
 */
package com.zalsatro.xyj.matxyj;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsatro.app.util.CloudSync;
import com.zalsatro.app.util.HttpClientHelper;
import com.zalsatro.xyj.matxyj.Activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import stubs.server.CloudDriveServer;

import static org.junit.Assert.*;

public class CloudJobsTest extends AppTestBase {
    private CloudDriveServer drive;

    @Before
    public void startDrive() throws Exception {
        CloudSync.loggedIn = false;
        // These fields are static and outlive a single test, so they are reset before the app
        // reads any saved account.
        CloudSync.email = CloudSync.password = CloudSync.sandboxId = CloudSync.magic = CloudSync.authParams = null;
        MainActivity.prefs = null;
        drive = new CloudDriveServer("me@x.cn", "pw", 0);
        drive.start();
        CloudSync.server = "http://127.0.0.1:" + drive.getPort();
    }

    @After
    public void stopDrive() {
        drive.stop();
    }

    @Test
    public void backupAsksForAccountSavesItAndUploadsToolsZip() throws Exception {
        write(new File(tools, "a.txt"), "one");
        write(new File(tools, "ifw/b.xml"), "<rules/>");
        MainActivity activity = start(null, null);
        // With nothing saved, this pick opens the account dialog; confirming it while empty gives
        // the "请输入邮箱和密码" toast.
        selectDrawerItem(activity, R.id.nav_upjg);
        confirm();
        assertEquals("请输入邮箱和密码", toast());

        selectDrawerItem(activity, R.id.nav_upjg);
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.jg_u)).setText(" me@x.cn ");
        ((EditText) login.findViewById(R.id.jg_p)).setText("pw");
        confirm();
        waitFor(() -> shows("备份成功"));

        assertEquals("me@x.cn", prefs().getString("jg_u", null));
        assertEquals("pw", prefs().getString("jg_p", null));
        Map<String, String> zip = unzip(drive.getFile("/MATBACKUP.zip"));
        // The TreeMap sorts entries by name; "ifw/" with an empty value is the folder entry
        // ZipUtils writes before its child, and names are relative to tools.
        assertEquals("{a.txt=one, ifw/=, ifw/b.xml=<rules/>}", zip.toString());
        // The zip is built inside tools for the upload and must be gone afterwards.
        assertFalse(new File(tools, "MATBACKUP.zip").exists());
    }

    @Test
    public void restoreWithSavedAccountUnpacksBackupIntoTools() throws Exception {
        drive.putFile("/MATBACKUP.zip", zip("a.txt", "one", "ifw/b.xml", "<rules/>"));
        MainActivity activity = start("me@x.cn", "pw");
        selectDrawerItem(activity, R.id.nav_downjg);
        waitFor(() -> shows("还原成功"));

        assertEquals("one", read(new File(tools, "a.txt")));
        assertEquals("<rules/>", read(new File(tools, "ifw/b.xml")));
        assertFalse(new File(tools, "MATBACKUP.zip").exists());
    }

    @Test
    public void restoreWithNoBackupOnDriveSaysSo() throws Exception {
        selectDrawerItem(start("me@x.cn", "pw"), R.id.nav_downjg);
        waitFor(() -> shows("云端没有备份"));
    }

    @Test
    public void restoreWithExpiredSessionSaysItFailed() throws Exception {
        MainActivity activity = start("me@x.cn", "pw");
        // Marks the app as logged in with session values the server never issued, so the restore
        // request is refused and the failure text shows.
        CloudSync.loggedIn = true;
        CloudSync.authParams = "sndId=old&sndMagic=old";
        selectDrawerItem(activity, R.id.nav_downjg);
        waitFor(() -> shows("还原失败"));
    }

    @Test
    public void wrongPasswordClearsAccountAndClosesDialog() throws Exception {
        selectDrawerItem(start("me@x.cn", "bad"), R.id.nav_upjg);
        Dialog loading = ShadowDialog.getLatestDialog();
        // A wrong password closes the loading dialog without an outcome, so that dialog, still the
        // latest one, keeps "加载中...".
        waitFor(() -> !loading.isShowing());
        assertTrue(shows("加载中..."));

        assertNull(CloudSync.email);
        assertNull(CloudSync.password);
        assertFalse(prefs().contains("jg_u"));
        assertFalse(prefs().contains("jg_p"));
    }

    @Test
    public void emptyToolsFolderFailsBackupAndUploadsNothing() throws Exception {
        // Nothing is written to tools, so the backup has nothing to pack.
        selectDrawerItem(start("me@x.cn", "pw"), R.id.nav_upjg);
        waitFor(() -> shows("备份失败"));
        assertNull(drive.getFile("/MATBACKUP.zip"));
    }

    @Test
    public void postFormSendsFormAndCallbackGetsAnswer() throws Exception {
        // The callback runs on an OkHttp thread; the future carries its result back, and
        // answer.get waits at most 10 s.
        CompletableFuture<String> answer = new CompletableFuture<>();
        Map<String, String> form = new TreeMap<>();
        form.put("login_email", "me@x.cn");
        form.put("login_password", "pw");
        HttpClientHelper.postForm(CloudSync.server + "/d/login", form, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer.completeExceptionally(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                answer.complete(response.header("Set-Cookie") + " " + response.body().string());
            }
        });
        String got = answer.get(10, TimeUnit.SECONDS);
        // Passing got as the message prints the actual reply when the check fails.
        assertTrue(got, got.startsWith("umn_session=") && got.contains("logged in"));
    }

    /** Saves the account (if any) as a past login did, starts the app and waits for it to read it. */
    private MainActivity start(String email, String password) throws Exception {
        // commit writes synchronously, so the values are stored before the activity starts and
        // reads them.
        if (email != null) prefs().edit().putString("jg_u", email).putString("jg_p", password).commit();
        MainActivity activity = startMain();
        // The wait ends once MainActivity.prefs is set and CloudSync.password equals the given
        // password; with no saved account both are null, which Objects.equals treats as equal.
        waitFor(() -> MainActivity.prefs != null && java.util.Objects.equals(CloudSync.password, password));
        return activity;
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("jg", Context.MODE_PRIVATE);
    }

    private static boolean shows(String text) {
        // Searches only the latest dialog's view tree, so the outcome text must be in the dialog
        // shown last.
        return has(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private static boolean has(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (has(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Arguments alternate entry name and text: ("a.txt", "one") makes one entry a.txt holding
     * "one"; an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static byte[] zip(String... namesAndTexts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Maps each entry name to its UTF-8 text in name order, with folder entries mapped to "".
     */
    private static Map<String, String> unzip(byte[] data) throws IOException {
        Map<String, String> entries = new TreeMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(data))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                entries.put(e.getName(), out.toString("UTF-8"));
            }
        }
        return entries;
    }
}
