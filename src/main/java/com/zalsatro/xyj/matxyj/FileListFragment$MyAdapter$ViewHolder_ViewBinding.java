/*
 * Binds the two TextViews of a file-list row holder by id as soon as the binding is constructed,
 * and sets them back to null on unbind. unbind also nulls target, so a second call throws
 * IllegalStateException.
 */
package com.zalsatro.xyj.matxyj;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FileListFragment$MyAdapter$ViewHolder_ViewBinding<T extends FileListFragment.MyAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public FileListFragment$MyAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view is not a TextView; the
    // quoted field name goes into that error.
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
