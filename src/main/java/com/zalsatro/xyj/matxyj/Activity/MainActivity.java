/*
 * Hosts the main screen: once storage permission is held, initUi builds a filtering search field,
 * a navigation drawer and a two-tab pager of file lists, where tapping an item opens an action
 * sheet. Items on the MAT tab (files in toolsDir) can be viewed, split, turned into an IFW rule,
 * applied through PackageRestrictionEditor or DisablePackagesTask, or deleted. Items on the IFW
 * tab are copied into the system IFW folder through a root shell, or deleted. Drawer entries open
 * other screens or links, or run cloud backup and restore, logging in through LoginTask first when
 * CloudSync is not logged in. State is shared through static fields of FileUtils and CloudSync,
 * which the list fragments, callbacks and tasks all read.
 */
package com.zalsatro.xyj.matxyj.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.activity.helper.ActivityHelper;
import com.zalsatro.xyj.matxyj.FileListFragment;
import com.zalsatro.xyj.matxyj.R;
import com.zalsatro.xyj.matxyj.View.ActionSheetDialog;
import com.zalsatro.xyj.matxyj.View.LoadingDialog;
import com.zalsatro.xyj.matxyj.pager.TabPagerAdapter;
import com.zalsatro.xyj.matxyj.tasks.DisablePackagesTask;
import com.zalsatro.xyj.matxyj.tasks.LoginTask;
import com.zalsatro.app.util.CloudSync;
import com.zalsatro.app.util.FileUtils;
import com.zalsatro.app.util.PackageRestrictionEditor;
import com.zalsatro.app.util.RootShell;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.net.URISyntaxException;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Time in milliseconds of the back press that last showed the exit toast; it starts at zero,
     * so the first press always falls outside the 2000 ms window.
     */
    private long lastBackPressTime;
    @BindView(R.id.mToolBar)
    Toolbar mToolBar;
    @BindView(R.id.main_search_edittext)
    EditText editText;
    @BindView(R.id.tablayout)
    TabLayout tabLayout;
    @BindView(R.id.viewpager)
    ViewPager viewPager;
    @BindView(R.id.main_naviga)
    NavigationView navigationView;
    @BindView(R.id.main_draw)
    DrawerLayout mDrawer;

    ActionBarDrawerToggle drawerToggle;

    /**
     * Set by loadSavedCredentials on a background thread and null until then; the "jg" file holds
     * the saved email and password under the keys jg_u and jg_p.
     */
    public static SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        ActivityHelper.init(this);
        // Without permission, the UI is built later in onRequestPermissionsResult, and only if
        // every requested permission is granted.
        if (FileUtils.hasPermissions(FileUtils.storagePermissions, this)) {
            initUi();
        } else {
            FileUtils.requestStoragePermission(this);
        }
    }

    /**
     * Runs from onCreate or from the permission callback, after ButterKnife has bound the view
     * fields it uses.
     */
    void initUi() {
        // The tools directory must exist before the MAT list reads it or files are written into
        // it; the result of mkdirs is ignored.
        File dir = new File(FileUtils.toolsDir);
        if (!dir.exists())
            dir.mkdirs();

        editText.setCursorVisible(false);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change passes the full current text, not just the edited part, so the lists
                // are refiltered from scratch on every keystroke.
                FileUtils.reloadAll(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolBar.setTitle("MAT助手");
        mToolBar.setTitleTextColor(Color.WHITE);
        // 侧滑监听
        drawerToggle = new ActionBarDrawerToggle(this, mDrawer, mToolBar, 0, 0) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Child 0 of the drawer layout is treated as the main content, which is shifted
                // along with the drawer.
                View mContent = mDrawer.getChildAt(0);
                // Alpha runs from 0.5 when closed (offset 0) to 1.0 when fully open (offset 1).
                drawerView.setAlpha(0.5f * (1 + slideOffset));
                // The content moves right by the drawer width times the offset, so a 300 px drawer
                // at offset 0.5 shifts it by 150 px.
                ViewHelper.setTranslationX(mContent, drawerView.getMeasuredWidth() * slideOffset);
                mContent.invalidate();
            }
        };
        // Makes the toolbar toggle icon match the drawer's current open or closed state.
        drawerToggle.syncState();
        mDrawer.addDrawerListener(drawerToggle);

        // Stored in a static FileUtils field and refreshed with loadFiles(1) after each change on
        // this tab; position indexes toolsFileNames, so that list must stay in step with the rows
        // shown.
        FileUtils.toolsList = new FileListFragment(1, (parent, view, position, id) -> {
            // The name is read once when the row is tapped, and the dialogs below use this
            // captured value.
            String name = FileUtils.toolsFileNames.get(position);

            new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                    .addSheetItem("详情", ActionSheetDialog.SheetItemColor.Blue, view1 -> {
                        Intent intent = new Intent(this, ComponentDetailsActivity.class);
                        intent.putExtra("filename", FileUtils.toolsFileNames.get(position));
                        startActivity(intent);
                    }).addSheetItem("分解", ActionSheetDialog.SheetItemColor.Blue, view1 -> {

                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("是否分解" + name)
                        .setPositiveButton("确认", (dialog, which) -> Observable
                                .create((emitter -> {
                                            FileUtils.splitListByApp(name);
                                            emitter
                                                    .onNext("");
                                        })
                                )
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers
                                        .mainThread())
                                .subscribe(new Observer<Object>() {
                                    @Override
                                    public void onSubscribe(Disposable disposable) {
                                        FileUtils.showToast("开始分解");
                                    }

                                    @Override
                                    public void onNext(Object o) {
                                        FileUtils.showToast("分解成功");
                                        FileUtils.loadFiles(1);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        FileUtils.showToast("分解失败");
                                        FileUtils.loadFiles(1);
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                }))
                        .show();

            }).addSheetItem("2IFW", ActionSheetDialog.SheetItemColor.Blue, view1 -> {

                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("是否将" + name + "转换为IFW")
                        .setPositiveButton("确认", (dialog, which) -> {
                            // The rule is later copied from ifwDir as name plus ".xml";
                            // loadFiles(2) refreshes the IFW tab so the new file appears there.
                            PackageRestrictionEditor.generateRule(name);
                            FileUtils.loadFiles(2);
                            new AlertDialog.Builder(this)
                                    .setTitle("提示")
                                    .setMessage("IFW已生成\n是否立即应用到系统ifw文件夹？")
                                    .setPositiveButton("确认", (dialog1, which1) -> {
                                        // After the copy, mode 644 and system group and owner are
                                        // set on the target; each path is wrapped by quote before
                                        // it goes into the shell command.
                                        String system = FileUtils.systemIfwDir + "/" + name + ".xml";
                                        RootShell.runScript(new String[]{"cp " + quote(FileUtils.ifwDir + "/" + name +
                                                        ".xml") + " " + quote(system), "chmod 644 " + quote(system),
                                                        "chgrp system " + quote(system), "chown system " + quote(system)}
                                                , true);
                                        // The toast is shown without checking any result from
                                        // runScript.
                                        FileUtils.showToast("应用成功");
                                    }).show();
                        }).show();

            }).addSheetItem("应用到系统配置(快\\重启)", ActionSheetDialog.SheetItemColor.Blue, view1 -> {

                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("这将会修改/data/system/users/0/package-restrictions.xml文件\n原文件将备份至PKG栏目下\n应用后立即重启！")
                        .setPositiveButton("确认", (dialog, which) -> PackageRestrictionEditor.blockComponent(name))
                        .show();

            }).addSheetItem("通过命令应用(慢\\不重启)", ActionSheetDialog.SheetItemColor.Blue, view1 -> {

                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("确定通过pm命令的方式应用配置文件吗？")
                        .setPositiveButton("确认", (dialog, which) -> new DisablePackagesTask(this)
                                .execute(new List[]{FileUtils.readLines(new File(FileUtils.toolsDir + "/" + name))}))
                        .show();

            }).addSheetItem("删除", ActionSheetDialog.SheetItemColor.Red, view1 -> {

                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("是否删除" + name)
                        .setPositiveButton("确认", (dialog, which) -> {
                            // The delete result is ignored, and the list is reloaded either way.
                            new File(FileUtils.toolsDir + "/" + name).delete();
                            FileUtils.loadFiles(1);
                        }).show();

            }).show();
        });
        // IFW tab: names here are used as full file names, unlike the MAT tab, which appends
        // ".xml" when it builds IFW paths.
        FileUtils.ifwList = new FileListFragment(2, (parent, view, position, id) -> {
            String name = FileUtils.ifwFileNames.get(position);

            new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                    .addSheetItem("应用到系统", ActionSheetDialog.SheetItemColor.Blue, view1 -> {

                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("是否将" + name + "应用到系统?")
                        .setPositiveButton("确认", (dialog, which) -> {
                            // The same copy, permission, group and owner sequence as on the MAT
                            // tab, with the name used as is.
                            String system = FileUtils.systemIfwDir + "/" + name;
                            RootShell.runScript(new String[]{"cp " + quote(FileUtils.ifwDir + "/" + name) + " " +
                                            quote(system), "chmod 644 " + quote(system), "chgrp system " +
                                            quote(system), "chown system " + quote(system)}
                                    , true);
                            FileUtils.showToast("应用成功");
                        }).show();

            }).addSheetItem("删除", ActionSheetDialog.SheetItemColor.Red, view1 -> {

                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("是否删除" + name)
                        .setPositiveButton("确认", (dialog, which) -> {
                            // The list is reloaded whether or not the delete succeeded.
                            new File(FileUtils.ifwDir + "/" + name).delete();
                            FileUtils.loadFiles(2);
                        }).show();

            }).show();
        });


        // Fragment order must match both the titles and the numbers passed to loadFiles: index 0
        // is MAT (1), index 1 is IFW (2).
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()
                , new Fragment[]{FileUtils.toolsList, FileUtils.ifwList},
                new String[]{"MAT", "IFW"}));
        // Keeps both fragments alive while either tab is shown.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);

        navigationView.setNavigationItemSelectedListener(this);

        // Runs last, off the main thread, so CloudSync.email may still be null for a moment after
        // the UI appears.
        loadSavedCredentials();
    }

    /**
     * Restores from the cloud: when logged in, it restores at once; when an email is known (saved
     * or typed earlier), it logs in with mode 2; otherwise it first asks for an email and
     * password.
     */
    void startDownload() {
        mDrawer.closeDrawers();
        // One loading dialog per call, shown and handed to either LoginTask or
        // CloudSync.restoreBackup.
        LoadingDialog loadingDialog = new LoadingDialog(this);
        if (!CloudSync.loggedIn) {
            if (CloudSync.email == null) {
                View view = getLayoutInflater().inflate(R.layout.jglogin, null);
                EditText email = view.findViewById(R.id.jg_u);
                EditText password = view.findViewById(R.id.jg_p);

                new AlertDialog.Builder(this).setView(view).setPositiveButton("登陆", (dialog, which) -> {
                    String nameStr = email.getText().toString().trim();
                    String passwordStr = password.getText().toString().trim();
                    // Both trimmed fields must be non-empty; otherwise only a toast is shown and
                    // no login starts.
                    if (!nameStr.isEmpty() && !passwordStr.isEmpty()) {
                        // The credentials go into CloudSync's static fields only; nothing here
                        // writes them back to prefs.
                        CloudSync.email = nameStr;
                        CloudSync.password = passwordStr;
                        loadingDialog.dialog.show();
                        new LoginTask(2, loadingDialog).execute();
                    } else {
                        FileUtils.showToast("请输入邮箱和密码");
                    }
                }).setNegativeButton("取消", (dialog, which) -> {

                }).show();
            } else {
                // The email is known but the password may still be null here, since both are
                // loaded independently from prefs.
                loadingDialog.dialog.show();
                new LoginTask(2, loadingDialog).execute();
            }
        } else {
            loadingDialog.dialog.show();
            CloudSync.restoreBackup(loadingDialog);
        }
    }

    /**
     * Mirrors startDownload, but logs in with mode 1 and calls CloudSync.backup once logged in.
     */
    void startUpload() {
        mDrawer.closeDrawers();
        LoadingDialog loadingDialog = new LoadingDialog(this);
        if (!CloudSync.loggedIn) {
            if (CloudSync.email == null) {
                View view = getLayoutInflater().inflate(R.layout.jglogin, null);
                EditText email = view.findViewById(R.id.jg_u);
                EditText password = view.findViewById(R.id.jg_p);

                new AlertDialog.Builder(this).setView(view).setPositiveButton("登陆", (dialog, which) -> {
                    String nameStr = email.getText().toString().trim();
                    String passwordStr = password.getText().toString().trim();
                    if (!nameStr.isEmpty() && !passwordStr.isEmpty()) {
                        CloudSync.email = nameStr;
                        CloudSync.password = passwordStr;
                        loadingDialog.dialog.show();
                        new LoginTask(1, loadingDialog).execute();
                    } else {
                        FileUtils.showToast("请输入邮箱和密码");
                    }
                }).setNegativeButton("取消", (dialog, which) -> {

                }).show();
            } else {
                loadingDialog.dialog.show();
                new LoginTask(1, loadingDialog).execute();
            }
        } else {
            loadingDialog.dialog.show();
            CloudSync.backup(loadingDialog);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open drawer; otherwise two presses within 2000 ms end the process
        // with System.exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDrawer.isDrawerOpen(Gravity.START)) {
                mDrawer.closeDrawer(Gravity.START);
                return true;
            }
            // For example, a press at 10000 ms shows the toast; a second at 11500 ms (gap 1500)
            // exits, while one at 12500 ms (gap 2500) shows the toast again and resets the time.
            if ((System.currentTimeMillis() - lastBackPressTime) <= 2000) {
                System.exit(0);
            } else {
                FileUtils.showToast("再按一次退出程序");
                lastBackPressTime = System.currentTimeMillis();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = true;
        // A single denied result is enough to leave the UI unbuilt.
        for (int result : grantResults)
            if (result != PackageManager.PERMISSION_GRANTED) granted = false;

        if (!granted) {
            FileUtils.showToast("未获取储存权限,请去设置开启");
            return;
        }
        initUi();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent intent;
        // Cases that set intent break to the shared startActivity below; the others handle
        // themselves and return early, and every path reports the item as handled.
        switch (item.getItemId()) {
            case R.id.nav_sr:
                intent = new Intent(this, SearchActivity.class);
                break;
            case R.id.nav_ds:
                // An intent: URI string is parsed into a full Intent rather than a plain VIEW.
                try {
                    // The URL is parsed as an intent: URI; a parse failure or a missing payment app is
                    // only logged.
                    startActivity(Intent.parseUri
                            (FileUtils.alipayIntentUrl,
                                    Intent.URI_INTENT_SCHEME));
                } catch (URISyntaxException | ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.nav_info:
                intent = new Intent(this, HelpActivity.class);
                break;
            case R.id.nav_hb:
                // Opens the URL with ACTION_VIEW and the BROWSABLE category.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse
                        (FileUtils.alipayAppUrl));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                break;
            case R.id.nav_snowapp:
                FileUtils.showToast("开发中");
                return true;
            case R.id.nav_repkg:
                intent = new Intent(this, RePkg.class);
                break;
            case R.id.nav_downjg:
                startDownload();
                return true;
            case R.id.nav_upjg:
                startUpload();
                return true;
            default:
                return true;
        }
        try {
            // A missing target activity is only logged, not reported to the user.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    void loadSavedCredentials() {
        // Reading prefs and the root check run on an io thread; the root result arrives on the
        // main thread.
        Observable.<Boolean>create((emitter -> {

            prefs = getSharedPreferences("jg", MODE_PRIVATE);
            // Missing keys give null, which startDownload and startUpload treat as "ask the user".
            CloudSync.email = prefs.getString("jg_u", null);
            CloudSync.password = prefs.getString("jg_p", null);
            emitter.onNext(RootShell.isRooted());
            emitter.onComplete();

        })).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean rooted) {
                // Without root, only a long toast is shown; the UI stays usable.
                if (!rooted) {
                    Toast.makeText(getBaseContext(), "好像没有获取Root权限.", Toast.LENGTH_LONG).show();
                    return;
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    // 为 root shell 命令中的路径加单引号，防止文件名被当作命令解析
    static String quote(String path) {
        // Each embedded single quote becomes '\'' (close, escaped quote, reopen), so a'b turns
        // into 'a'\''b'.
        return "'" + path.replace("'", "'\\''") + "'";
    }
}
