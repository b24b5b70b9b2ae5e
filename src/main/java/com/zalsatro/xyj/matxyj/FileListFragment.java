/*
 * Shows one of two file lists held in static fields of FileUtils, picking the tools or ifw lists
 * by type. onViewCreated calls FileUtils.loadFilesFiltered with this type and an empty string,
 * then attaches the adapter and the click listener given to the constructor. refreshList only
 * tells the adapter to redraw, so whoever changes the FileUtils lists must call it afterwards. The
 * adapter reads names and sizes at the same position, so the two lists of a type must stay the
 * same length.
 */
package com.zalsatro.xyj.matxyj;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalsatro.app.util.FileUtils;

import java.util.List;

/**
 * Lists the files of one folder: type 1 the tools folder, type 2 the ifw folder. The type and the
 * click listener are passed through the constructor, and the lint check for that is silenced.
 */
@SuppressLint("ValidFragment")
public class FileListFragment extends Fragment {

    ListView listView;
    /**
     * Any value other than 1 selects the ifw lists.
     */
    int type;
    AdapterView.OnItemClickListener listener;
    // Created here so refreshList works before the view exists.
    MyAdapter adapter = new MyAdapter();

    public FileListFragment(int type, AdapterView.OnItemClickListener listener) {
        this.type = type;
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params in fra_layout are not resolved
        // against the container.
        return inflater.inflate(R.layout.fra_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FileUtils.loadFilesFiltered(type, "");
        listView = view.findViewById(R.id.fralist);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    class MyAdapter extends BaseAdapter {

        // The lists are read at every call, because loadFilesFiltered replaces the list objects.
        private List<String> names() {
            return type == 1 ? FileUtils.toolsFileNames : FileUtils.ifwFileNames;
        }

        private List<String> sizes() {
            return type == 1 ? FileUtils.toolsFileSizes : FileUtils.ifwFileSizes;
        }

        @Override
        public int getCount() {
            // A null names list counts as empty, so nothing shows until the lists exist; getItem
            // and getView do not check for null and run only when the count is above zero.
            return names() == null ? 0 : names().size();
        }

        @Override
        public Object getItem(int position) {
            return names().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Rows are inflated once and then reused: the holder stored as the tag keeps both
                // TextViews, so a recycled row skips the view lookups.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.text.setText(names().get(position));
            // Indexed with the same position as names(), so a sizes list shorter than the names
            // list throws here.
            holder.textinfo.setText(sizes().get(position));
            return convertView;
        }

        class ViewHolder {
            @BindView(R.id.item_text)
            TextView text;
            @BindView(R.id.item_textinfo)
            TextView textinfo;

            ViewHolder(View view) {
                // Fills text and textinfo from the row's item_text and item_textinfo views.
                ButterKnife.bind(this, view);
            }
        }
    }
}
