/*
 * Assigns the search screen's edit text, search button and result list from the content view by
 * id, and nulls them on unbind. onCreate needs these fields to wire listeners and the adapter,
 * which is why ButterKnife.bind runs right after setContentView. Unbinding a second time throws
 * IllegalStateException, because target is already null.
 */
package com.zalsatro.xyj.matxyj.Activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalsatro.xyj.matxyj.R;

public class SearchActivity_ViewBinding<T extends SearchActivity> implements Unbinder {
  protected T target;

  public SearchActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.editText = Utils.findRequiredViewAsType(source, R.id.search_edittext, "field 'editText'", EditText.class);
    target.button = Utils.findRequiredViewAsType(source, R.id.search_button, "field 'button'", ImageView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.search_listview, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.editText = null;
    target.button = null;
    target.listView = null;

    this.target = null;
  }
}
