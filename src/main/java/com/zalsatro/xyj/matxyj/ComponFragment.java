/*
 * Shows a list of strings in a ListView, one row per string, with each row showing only the part
 * after the last dot. onViewCreated reads the list back from the arguments and attaches the inner
 * adapter. The adapter reads that same items field for its count and rows, and reuses row views
 * through a holder stored on each view.
 */
package com.zalsatro.xyj.matxyj;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

/**
 * The list is passed through the constructor, which also keeps it in the arguments, so a fragment
 * that the system recreates with the empty constructor gets it back. The lint check for the
 * constructor is silenced.
 */
@SuppressLint("ValidFragment")
public class ComponFragment extends Fragment {

    ListView listView;
    List<String> items;

    public ComponFragment() {
    }

    public ComponFragment(List<String> items) {
        Bundle args = new Bundle();
        // A copy goes into the arguments, so later changes to the caller's list do not reach the
        // fragment.
        args.putStringArrayList("items", new ArrayList<>(items));
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fra_layout,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // items must be set before setAdapter, because the adapter's getCount reads it.
        items = getArguments().getStringArrayList("items");
        listView = view.findViewById(R.id.fralist);
        listView.setAdapter(new MyAdapter());
    }

    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            ViewHolder holder;
            if (contentView == null){
                contentView = LayoutInflater.from(getActivity()).inflate(R.layout.item_comfra,null);
                holder = new ViewHolder(contentView);
                // The holder is stored on the row view, so a recycled row skips the view lookup.
                contentView.setTag(holder);
            }else {
                holder = (ViewHolder) contentView.getTag();
            }
            String s = items.get(position);
            // For "com.a.b.MainActivity" this yields "MainActivity". With no dot, lastIndexOf
            // returns -1, so the substring starts at 0 and the whole string is shown.
            String name = s.substring(s.lastIndexOf(".")+1,s.length());
            holder.comText.setText(name);
            return contentView;
        }

        class ViewHolder{
            @BindView(R.id.com_text)
            TextView comText;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }

    }
}
