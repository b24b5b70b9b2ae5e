/*
 * Base for Robolectric tests that run the real MainActivity against files in a JUnit temporary
 * folder. Before each test it points the static folder paths of FileUtils at fresh temporary
 * folders and deletes the su-deny, pm-disabled and reboot files from the STUBS_STATE folder.
 * Subclasses start the activity with startMain and then drive it through the helpers. Each helper
 * runs the main looper after its action, so posted work finishes before assertions. Views are
 * found by their shown text or by list position, the way a user would tap them.
 */
package com.zalsatro.xyj.matxyj;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsatro.app.util.FileUtils;
import com.zalsatro.xyj.matxyj.Activity.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Points the app's folders at a temporary folder, resets the root shell stand-in's state
 * (STUBS_STATE, set by surefire), and drives the app's screens, sheets and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected File tools;
    /**
     * Read as each test instance is made; if STUBS_STATE is unset, getenv returns null and new
     * File(null) throws NullPointerException, so every test fails.
     */
    protected File state = new File(System.getenv("STUBS_STATE"));

    @Before
    public void pointFoldersAtTemp() throws Exception {
        tools = tmp.newFolder("tools");
        // These statics are shared by the whole app, so they are set before startMain runs; the
        // ifw and pkg folders sit inside tools but are not created here.
        FileUtils.toolsDir = tools.getPath();
        FileUtils.ifwDir = tools + "/ifw";
        FileUtils.pkgDir = tools + "/pkg";
        FileUtils.systemIfwDir = tmp.newFolder("system-ifw").getPath();
        // newFolder creates users0 but not the xml file, so each test starts without
        // package-restrictions.xml.
        FileUtils.packageRestrictionsFile = tmp.newFolder("users0") + "/package-restrictions.xml";
        // The state folder lives outside the temporary folder, so deleting the named files each
        // time keeps one test's leftovers out of the next; mkdirs does nothing when the folder
        // already exists.
        state.mkdirs();
        for (String name : new String[]{"su-deny", "pm-disabled", "reboot"}) {
            new File(state, name).delete();
        }
    }

    protected MainActivity startMain() {
        // Granted before the activity is built, so both permissions are already held during its
        // setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() takes the activity through create, start, resume and visible; idle() then runs
        // whatever those steps posted to the main looper.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Picks an item of the drawer's menu, as a tap on it does. */
    protected static void selectDrawerItem(MainActivity activity, int id) {
        ((android.support.design.widget.NavigationView) activity.findViewById(R.id.main_naviga))
                .getMenu().performIdentifierAction(id, 0);
        idle();
    }

    protected static File write(File file, String text) throws Exception {
        // getParentFile is null for a bare file name, so the file must carry a parent path.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    protected static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    protected static void idle() {
        // Under Robolectric's paused looper, posted tasks run only when the looper is idled; this
        // runs every task that is due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that the app sends to other threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 10 s of wall time, idling the main looper before each check
        // so results posted from other threads get delivered; the test fails when time runs out.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** "name size" for each row of a file list. */
    protected static List<String> rows(FileListFragment fragment) {
        ListView list = fragment.getView().findViewById(R.id.fralist);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView gets no convertView, so each row is freshly inflated and read as its name
            // text, a space, then its size text.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.item_text)).getText() + " "
                    + ((TextView) row.findViewById(R.id.item_textinfo)).getText());
        }
        return rows;
    }

    /** Taps a row of a file list, which opens its sheet. */
    protected static void tapRow(FileListFragment fragment, String name) {
        ListView list = fragment.getView().findViewById(R.id.fralist);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                // performItemClick reaches the fragment's OnItemClickListener with position and id
                // both i, matching the adapter's getItemId.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        fail("no row " + name);
    }

    /** Taps the view that shows the text in the latest dialog (a sheet item). */
    protected static void tapText(String text) {
        // Only the most recent dialog is searched, so the sheet must be the last dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = find(dialog.getWindow().getDecorView(), text);
        if (view == null) fail("no item " + text);
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text still matches;
        // the match is exact, and the first hit in depth-first order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Presses the positive button (确认) of the latest alert dialog. */
    protected static void confirm() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
