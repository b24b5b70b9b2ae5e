/*
 * Tests the config search screen against a local stub HTTP server that serves the files in served.
 * It covers opening from the drawer with recommendations, keyword search, a failing server, single
 * and batch downloads into tools, and refusal of a name that would leave tools. Before each test,
 * startServer points FileUtils.configSearchUrl and configFileUrl at the stub and installs only
 * com.example.maps; stopServer shuts the stub down afterwards.
 */
package com.zalsatro.xyj.matxyj;

import android.content.pm.PackageInfo;
import android.view.ActionMode;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.zalsatro.app.util.FileUtils;
import com.zalsatro.xyj.matxyj.Activity.MainActivity;
import com.zalsatro.xyj.matxyj.Activity.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchJobsTest extends AppTestBase {
    /**
     * Set to null once a test has stopped the server itself, so that stopServer does not stop it a
     * second time.
     */
    private stubs.server.ConfigServer server;
    /**
     * The folder the stub serves; deleting a file here makes it missing on the server.
     */
    private File served;
    /**
     * The main screen the search screen was opened from, set by openSearch.
     */
    private MainActivity main;

    @Before
    public void startServer() throws Exception {
        served = tmp.newFolder("served");
        write(new File(served, "com.example.maps_1.txt"), "com.example.maps/.A\n");
        write(new File(served, "com.other.app.txt"), "com.other.app/.B\n");
        // Port 0 lets the system pick a free port, and getPort returns the one chosen.
        server = new stubs.server.ConfigServer(served, 0);
        server.start();
        // Both prefixes carry the port the stub actually got.
        FileUtils.configSearchUrl = "http://127.0.0.1:" + server.getPort() + "/?q=";
        FileUtils.configFileUrl = "http://127.0.0.1:" + server.getPort() + "/file/";
        PackageInfo info = new PackageInfo();
        // Only this package is installed, so only com.example.maps_1.txt is recommended, not
        // com.other.app.txt.
        info.packageName = "com.example.maps";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** Opens SearchActivity from the drawer and waits for its recommendations. */
    private SearchActivity openSearch() throws Exception {
        main = startMain();
        selectDrawerItem(main, R.id.nav_sr);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The 推荐配置 toast marks the recommendations as loaded.
        waitFor(() -> "推荐配置".equals(toast()));
        return search;
    }

    private static List<String> names(SearchActivity search) {
        ListView list = search.findViewById(R.id.search_listview);
        List<String> names = new ArrayList<>();
        // Each adapter item is read as a file name string.
        for (int i = 0; i < list.getCount(); i++) names.add((String) list.getAdapter().getItem(i));
        return names;
    }

    private static void search(SearchActivity search, String key) {
        ((EditText) search.findViewById(R.id.search_edittext)).setText(key);
        search.findViewById(R.id.search_button).performClick();
        idle();
    }

    private static void tapResult(SearchActivity search, int position) {
        ListView list = search.findViewById(R.id.search_listview);
        // Passing a real row view from getView lets the click reach the list's item listener, and
        // the position doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    @Test
    public void opensWithInstalledAppsRecommendations() throws Exception {
        SearchActivity search = openSearch();
        assertEquals(Collections.singletonList("com.example.maps_1.txt"), names(search));
    }

    @Test
    public void keywordListsMatchesEmptyAndMissAreToasted() throws Exception {
        SearchActivity search = openSearch();
        search(search, "other");
        // The list is filled in the background, so this polls until only the other file is listed.
        waitFor(() -> names(search).equals(Collections.singletonList("com.other.app.txt")));
        search(search, "  ");
        // A blank keyword is refused at once, with the toast present without any waiting.
        assertEquals("请输入关键字", toast());
        search(search, "zzz");
        waitFor(() -> "没有搜索到".equals(toast()));
        // A keyword with no match shows a toast and also empties the list left over from the
        // earlier search.
        assertEquals(Collections.emptyList(), names(search));
    }

    @Test
    public void stoppedServerToastsSearchFailure() throws Exception {
        SearchActivity search = openSearch();
        server.stop();
        server = null;
        search(search, "maps");
        // The toast only has to begin with 搜索失败, since more text may follow it.
        waitFor(() -> toast().startsWith("搜索失败"));
    }

    @Test
    public void tapDownloadsIntoToolsAndMatTabListsIt() throws Exception {
        SearchActivity search = openSearch();
        tapResult(search, 0);
        // The tap asks for confirmation first, and confirming downloads row 0,
        // com.example.maps_1.txt, into tools.
        confirm();
        waitFor(() -> "下载成功".equals(toast()));
        assertEquals("com.example.maps/.A\n", read(new File(tools, "com.example.maps_1.txt")));
        // The downloaded file becomes the first MAT row.
        assertTrue(rows(FileUtils.toolsList).get(0).startsWith("com.example.maps_1.txt "));

        // A file gone from the server is a failed download, not a saved error page.
        new File(tools, "com.example.maps_1.txt").delete();
        new File(served, "com.example.maps_1.txt").delete();
        tapResult(search, 0);
        confirm();
        waitFor(() -> "下载失败".equals(toast()));
        // No file is left in tools after the failed download.
        assertFalse(new File(tools, "com.example.maps_1.txt").exists());
    }

    @Test
    public void nameLeavingToolsIsRefused() throws Exception {
        SearchActivity search = openSearch();
        // Stands for a server answer naming "../x".
        ReflectionHelpers.setField(search, "resultNames", new String[]{"../x"});
        ((BaseAdapter) ((ListView) search.findViewById(R.id.search_listview)).getAdapter()).notifyDataSetChanged();
        tapResult(search, 0);
        confirm();
        assertEquals("获取失败", toast());
        // "../x" would resolve to the parent of tools, and nothing may be written there.
        assertFalse(new File(tools.getParentFile(), "x").exists());
    }

    @Test
    public void selectAllNoneThenCheckedDownloadWithProgressDialog() throws Exception {
        SearchActivity search = openSearch();
        // "com." matches both served files.
        search(search, "com.");
        waitFor(() -> names(search).size() == 2);
        ListView list = search.findViewById(R.id.search_listview);
        // Checking a row starts the list's action mode, which is read below.
        list.setItemChecked(0, true);
        idle();
        // The action mode's menu items, as a tap on them picks them.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.menu_search_unselect_all, 0);
        assertEquals(0, list.getCheckedItemCount());
        mode.getMenu().performIdentifierAction(R.id.menu_search_select_all, 0);
        // Unselect all clears the checks to 0, and select all checks both rows, 2.
        assertEquals(2, list.getCheckedItemCount());
        // Both checked files download under a progress dialog that must be closed once 下载完成 is
        // shown.
        mode.getMenu().performIdentifierAction(R.id.menu_search_down, 0);
        waitFor(() -> "下载完成".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("com.example.maps/.A\n", read(new File(tools, "com.example.maps_1.txt")));
        assertEquals("com.other.app/.B\n", read(new File(tools, "com.other.app.txt")));
        assertEquals(2, rows(FileUtils.toolsList).size());

        // A checked file gone from the server fails the download and closes the dialog.
        new File(tools, "com.other.app.txt").delete();
        new File(served, "com.other.app.txt").delete();
        list.setItemChecked(1, true);
        idle();
        mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.menu_search_down, 0);
        waitFor(() -> "下载失败".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The failed file is not created in tools.
        assertFalse(new File(tools, "com.other.app.txt").exists());
    }
}
