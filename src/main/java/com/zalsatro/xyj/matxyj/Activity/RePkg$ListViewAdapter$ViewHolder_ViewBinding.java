/*
 * Fills the two text fields of a RePkg list-row holder by id from the row view, and nulls them
 * again on unbind. The binding can be cleared only once: after unbind, target is null, so a second
 * unbind throws IllegalStateException.
 */
package com.zalsatro.xyj.matxyj.Activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalsatro.xyj.matxyj.R;

public class RePkg$ListViewAdapter$ViewHolder_ViewBinding<T extends RePkg.ListViewAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public RePkg$ListViewAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // This fails if the row layout lacks this id or the view is not a TextView.
    target.text = Utils.findRequiredViewAsType(source, R.id.item_text, "field 'text'", TextView.class);
    target.textinfo = Utils.findRequiredViewAsType(source, R.id.item_textinfo, "field 'textinfo'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.text = null;
    target.textinfo = null;

    this.target = null;
  }
}
