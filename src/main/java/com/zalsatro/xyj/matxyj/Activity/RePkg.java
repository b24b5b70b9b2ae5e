/*
 * Lists saved copies of the package restrictions file and lets the user restore one over the live
 * file through a root shell, which then reboots. It also lets several copies be selected and
 * deleted. FileUtils.pkgFileNames and pkgFileSizes are shared static lists that the adapter reads
 * by position, so they must stay index-aligned; loadFilesFiltered refills them after deletes. A
 * tap restores a copy, and a long press enters the multi-choice action mode run by
 * PkgChoiceListener. The check state it changes also decides each row's highlight in getView.
 */
package com.zalsatro.xyj.matxyj.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalsatro.app.util.FileUtils;
import com.zalsatro.app.util.RootShell;
import com.zalsatro.xyj.matxyj.R;

import java.io.File;

public class RePkg extends me.imid.swipebacklayout.lib.app.SwipeBackActivity {
    ListView listView;
    ListViewAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fra_layout);
        setTitle(Html.fromHtml("<font color='#FFFFFF'>还原PKG</font>"));
        listView = findViewById(R.id.fralist);
        // In modal multiple choice, a long press starts the action mode, and the ListView itself
        // keeps the checked positions that the listener and adapter query.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new PkgChoiceListener());
        FileUtils.loadFilesFiltered(3, "");
        // If no copies are found, the method returns before the adapter or click listener is set,
        // so the list shows no rows.
        if (FileUtils.pkgFileNames.size() == 0) {
            FileUtils.showToast("空空如也");
            return;
        }
        adapter = new ListViewAdapter();
        listView.setAdapter(adapter);
        // Copies the chosen backup over the package restrictions file, restores its owner and mode, then reboots
        listView.setOnItemClickListener((parent, view, position, id) -> new AlertDialog.Builder(RePkg.this)
                .setTitle("提示")
                .setMessage("是否还原？\n还原后将会立即重启！")
                .setPositiveButton("确认", (dialogInterface, i) -> RootShell.runScript(new String[]{
                        "cp " + MainActivity.quote(FileUtils.pkgDir + "/" + FileUtils.pkgFileNames.get(position)) + " " + MainActivity.quote(FileUtils.packageRestrictionsFile),
                        "chmod 660 " + MainActivity.quote(FileUtils.packageRestrictionsFile),
                        "chgrp system " + MainActivity.quote(FileUtils.packageRestrictionsFile),
                        "chown system " + MainActivity.quote(FileUtils.packageRestrictionsFile),
                        "reboot"}, true))
                .show());
    }

    /**
     * Runs the contextual action bar: a custom view shows the checked count, and the menu deletes,
     * selects all or clears.
     */
    class PkgChoiceListener implements AbsListView.MultiChoiceModeListener {
        View actionBarView;
        TextView selectedCountText;
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            getMenuInflater().inflate(R.menu.menu_repkg, menu);
            // The custom bar view is inflated once and reused each time the action mode is created
            // again.
            if (actionBarView == null) {
                actionBarView = LayoutInflater.from(RePkg.this).inflate(R.layout.view_actionbar, null);
                selectedCountText = actionBarView.findViewById(R.id.selected_num);
            }
            mode.setCustomView(actionBarView);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Drops every checked position when the bar closes, so the next action mode starts
            // with nothing selected.
            listView.clearChoices();
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // Each toggle refreshes the count, the menu and the adapter, so getView repaints that
            // row's highlight.
            updateSelectedCount();
            mode.invalidate();
            adapter.notifyDataSetChanged();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu3_delete:
                    new AlertDialog.Builder(RePkg.this)
                            .setTitle("提示")
                            .setMessage("确定删除这些文件吗?")
                            .setPositiveButton("确认", (dialog, which) -> {
                                // Checked positions map to pkgFileNames by index, so every delete
                                // happens before the list is reloaded; reloading first would shift
                                // names under the checks.
                                for (int i = 0; i < adapter.getCount(); i++) {
                                    if (listView.isItemChecked(i))
                                        new File(FileUtils.pkgDir + "/" + FileUtils.pkgFileNames.get(i)).delete();
                                }
                                // Re-reads the backup folder, so the shared lists and the adapter
                                // no longer include the removed files.
                                FileUtils.loadFilesFiltered(3, "");
                                adapter.notifyDataSetChanged();
                                listView.clearChoices();
                                updateSelectedCount();
                                FileUtils.showToast("已删除");
                            })
                            .show();
                    // This returns before the shared refresh below because the dialog does its own
                    // refresh once confirmed.
                    return true;
                case R.id.menu3_select_all:
                    for (int i = 0; i < adapter.getCount(); i++) {
                        listView.setItemChecked(i, true);
                    }
                    break;
                case R.id.menu3_unselect_all:
                    listView.clearChoices();
                    break;
                // Unknown items are consumed without changing the selection.
                default:
                    return true;
            }
            updateSelectedCount();
            adapter.notifyDataSetChanged();
            return true;
        }

        /**
         * Shows the ListView's checked count in the custom bar; it relies on onCreateActionMode
         * having created selectedCountText first.
         */
        void updateSelectedCount() {
            int i = listView.getCheckedItemCount();
            selectedCountText.setText(i + "");
        }
    }

    /**
     * Adapter over the shared pkgFileNames list; each row id is just its position.
     */
    class ListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return FileUtils.pkgFileNames.size();
        }

        @Override
        public Object getItem(int position) {
            return FileUtils.pkgFileNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled: a new view gets a holder stored as its tag, and a reused view
            // returns its holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(RePkg.this).inflate(R.layout.item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.text.setText(FileUtils.pkgFileNames.get(position));
            // pkgFileSizes is read at the same index, so it needs at least as many entries as
            // pkgFileNames.
            holder.textinfo.setText(FileUtils.pkgFileSizes.get(position));
            // The background follows the ListView's check state, which is why every selection
            // change calls notifyDataSetChanged.
            if (listView.isItemChecked(position)) {
                convertView.setBackgroundColor(Color.parseColor("#FF4081"));
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
            return convertView;
        }

        /**
         * Holds the row's two text views; ButterKnife.bind fills them through
         * RePkg$ListViewAdapter$ViewHolder_ViewBinding.
         */
        class ViewHolder {
            @BindView(R.id.item_text)
            TextView text;
            @BindView(R.id.item_textinfo)
            TextView textinfo;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
