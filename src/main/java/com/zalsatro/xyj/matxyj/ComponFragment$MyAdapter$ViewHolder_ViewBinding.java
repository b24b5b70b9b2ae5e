/*
 * Binds and unbinds the single text view of a ComponFragment list row holder. The constructor
 * finds the view by id and requires it to be a TextView, and unbind clears it and throws if called
 * a second time.
 */
package com.zalsatro.xyj.matxyj;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ComponFragment$MyAdapter$ViewHolder_ViewBinding<T extends ComponFragment.MyAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public ComponFragment$MyAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.comText = Utils.findRequiredViewAsType(source, R.id.com_text, "field 'comText'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.comText = null;

    this.target = null;
  }
}
