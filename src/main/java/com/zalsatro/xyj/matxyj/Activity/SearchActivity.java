/*
 * Searches a server list of configuration file names and downloads the chosen ones into the tools
 * folder. On start, loadRecommendations fetches configSearchUrl with no key on an I/O thread and
 * keeps the entries that mention an installed app's package. Typing a keyword sends
 * configSearchUrl plus the encoded key and replaces the results. Both paths set the shared
 * resultNames array on the main thread and notify SearchResultAdapter, which the click and
 * action-mode handlers also index by position. A tap downloads one file after a path check, while
 * the action mode downloads every checked entry.
 */
package com.zalsatro.xyj.matxyj.Activity;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalsatro.app.util.FileUtils;
import com.zalsatro.app.util.HttpClientHelper;
import com.zalsatro.app.util.InstalledAppInfo;
import com.zalsatro.app.util.PackageComponents;
import com.zalsatro.xyj.matxyj.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SearchActivity extends me.imid.swipebacklayout.lib.app.SwipeBackActivity {
    @BindView(R.id.search_edittext)
    EditText editText;
    @BindView(R.id.search_button)
    ImageView button;
    @BindView(R.id.search_listview)
    ListView listView;
    SearchResultAdapter resultAdapter;
    /**
     * Current rows; this starts empty so nothing shows before a response, and it is only ever
     * replaced as a whole.
     */
    String[] resultNames = {};

    /**
     * Runs the network and package queries off the main thread through subscribeOn(io), then
     * delivers the results on the main thread.
     */
    void loadRecommendations() {
        // Keeps the server entries that mention the package of an installed app
        Observable.create(emitter -> {
            // Any exception from the fetch or the body read goes to onError, which shows a failure
            // toast.
            String body = HttpClientHelper.fetch(FileUtils.configSearchUrl).body().string();
            String[] entries= body.split("\n");
            Log.e("s",""+entries.length);
            List<InstalledAppInfo> installedAppInfos = PackageComponents.getInstalledApps(getPackageManager());
            Log.e("s",""+installedAppInfos.size());
            List<String> names=new ArrayList<>();
            for(InstalledAppInfo installedAppInfo:installedAppInfos){
                Log.e("app",installedAppInfo.toString());
                // Matching is a substring test, checked once per installed app. An entry naming
                // two installed packages is added twice, and package com.a also matches a line
                // with com.ab.
                for(String entry:entries){
                    if(entry.contains(installedAppInfo.getPackageName())){
                        names.add(entry);
                    }
                }
            }
            Log.e("s",""+names.size());
            // The array is emitted once: onNext stores it, then onComplete refreshes the list.
            emitter.onNext(names.toArray(new String[]{}));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        resultNames = (String[]) o;
                    }

                    @Override
                    public void onComplete() {
                        resultAdapter.notifyDataSetChanged();
                        FileUtils.showToast("推荐配置");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("search",e.getMessage());
                        FileUtils.showToast("获取失败");
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        com.jaeger.library.StatusBarUtil.setTransparent(this);
        resultAdapter=new SearchResultAdapter();
        listView.setAdapter(resultAdapter);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new SearchChoiceListener());
        // A tap offers to download the tapped entry; name is read at tap time, so a later search
        // does not change which file is fetched.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            String name=resultNames[position];
            new AlertDialog.Builder(SearchActivity.this)
                    .setTitle("提示")
                    .setMessage("是否将"+ name +"下载到本地?")
                    .setPositiveButton("确认", (dialog, which) -> {
                        // Refuses names whose canonical path leaves toolsDir, such as ones with
                        // ../, before any download starts.
                        if (!isInsideDir(FileUtils.toolsDir, name)) {
                            FileUtils.showToast("获取失败");
                            return;
                        }
                        // The same name is appended to configFileUrl for the source and to
                        // toolsDir for the target path.
                        HttpClientHelper.downloadToFile(FileUtils.configFileUrl + name, FileUtils.toolsDir + "/" + name);
                    })
                    .show();
        });
        editText.setCursorVisible(false);
        // The keyboard's search action runs the button handler; every action returns true, so it
        // is consumed.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if(actionId== EditorInfo.IME_ACTION_SEARCH){
                button.callOnClick();
            }
            return true;
        });

        button.setOnClickListener((v -> {
            // Blank or whitespace-only input stops here with a prompt.
            String key=editText.getText().toString().trim();
            if(key.length()==0){
                FileUtils.showToast("请输入关键字");
                return;
            }
            // The key is percent-encoded before it is appended, so spaces or reserved characters
            // cannot break the URL.
            String url=FileUtils.configSearchUrl+Uri.encode(key);
            HttpClientHelper.getAsync(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // OkHttp callbacks run off the main thread, so the toast is posted with
                    // runOnUiThread.
                    runOnUiThread(()-> FileUtils.showToast("搜索失败(｡ŏ_ŏ)\n可能是服务器挂掉了"));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read on the callback thread; only the assignment and the refresh
                    // run on the UI thread.
                    String[] names = response.body().string().split("\n");
                    runOnUiThread(()->{
                        resultNames = names;
                        // A blank body splits into a single empty string (an empty string split on
                        // newline gives one element), so that case counts as no results too.
                        if(resultNames.length==0||resultNames[0].length()==0){
                            FileUtils.showToast("没有搜索到");
                            resultNames=new String[]{};
                        }
                        resultAdapter.notifyDataSetChanged();
                    });
                }
            });
        }));
        loadRecommendations();
    }
    /**
     * Resolves both paths canonically and checks that the target begins with base plus a
     * separator. With base /a/tools, the name ../x resolves to /a/x and fails, and the added
     * separator keeps /a/toolsX from matching. The ternary avoids doubling the separator when base
     * is the root. A name of "." resolves to base itself and fails, and an IOException counts as
     * outside.
     */
    private static boolean isInsideDir(String base, String name) {
        try {
            File dir = new File(base).getCanonicalFile();
            File target = new File(dir, name).getCanonicalFile();
            String prefix = dir.getPath().endsWith(File.separator) ? dir.getPath() : dir.getPath() + File.separator;
            return target.getPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Multi-select action mode; while it is active the status bar takes the primary color, and it
     * turns transparent again when the mode ends.
     */
    class SearchChoiceListener implements AbsListView.MultiChoiceModeListener{
        View actionBarView;
        TextView selectedCountText;

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            com.jaeger.library.StatusBarUtil.setColor(SearchActivity.this, getResources().getColor(R.color.colorPrimary));
            getMenuInflater().inflate(R.menu.menu_search_list, menu);
            if (actionBarView == null) {
                actionBarView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.view_actionbar, null);
                selectedCountText = actionBarView.findViewById(R.id.selected_num);
            }
            mode.setCustomView(actionBarView);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            com.jaeger.library.StatusBarUtil.setTransparent(SearchActivity.this);
            listView.clearChoices();
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            updateSelectedCount();
            mode.invalidate();
            resultAdapter.notifyDataSetChanged();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                // Builds configFileUrl plus the name for each checked position and passes the list
                // to downloadFiles.
                case R.id.menu_search_down:
                    FileUtils.pressBack();
                    List<String> checkedNames=new ArrayList<>();
                    for (int i = 0; i < resultAdapter.getCount(); i++) {
                        if (listView.isItemChecked(i)) {
                            checkedNames.add(FileUtils.configFileUrl + resultNames[i]);
                        }
                    }
                    HttpClientHelper.downloadFiles(checkedNames,SearchActivity.this);
                    // This returns directly, skipping the count and adapter refresh below.
                    return true;
                case R.id.menu_search_select_all:
                    for (int i = 0; i < resultAdapter.getCount(); i++) {
                        listView.setItemChecked(i, true);
                    }
                    break;
                case R.id.menu_search_unselect_all:
                    listView.clearChoices();
                    break;
                default:
                    return true;
            }
            updateSelectedCount();
            resultAdapter.notifyDataSetChanged();
            return true;
        }

        void updateSelectedCount() {
            int i = listView.getCheckedItemCount();
            selectedCountText.setText(i + "");
        }
    }

    /**
     * Adapter over resultNames; since that array is swapped as a whole, each swap is followed by
     * notifyDataSetChanged.
     */
    class SearchResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return resultNames.length;
        }

        @Override
        public Object getItem(int position) {
            return resultNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView, so no holder is needed;
            // only item_text is filled.
            View view=getLayoutInflater().inflate(R.layout.item,null);
            TextView textView=view.findViewById(R.id.item_text);
            textView.setText(resultNames[position]);
            // Checked rows use the alertdialog_line color, and the rest are transparent.
            if (listView.isItemChecked(position)) {
                view.setBackgroundColor(getResources().getColor(R.color.alertdialog_line));
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
            return view;
        }

    }
}
