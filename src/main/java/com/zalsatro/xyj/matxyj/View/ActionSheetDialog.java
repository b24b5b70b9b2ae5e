/*
 * Builds a dialog of tappable text rows in a vertical LinearLayout, anchored to the bottom of the
 * screen. builder() must run first: it creates the layout holding the "取消" row and the Dialog, and
 * every other method uses those fields, so calling them earlier throws NullPointerException.
 * addSheetItem inserts each row just before the last child, which keeps items in the order added,
 * above the cancel row. Every row is made by createItem, so each one closes the dialog when
 * tapped.
 */
package com.zalsatro.xyj.matxyj.View;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sheet of choices at the bottom of the screen, built in code. The cancel item is always last.
 */
public class ActionSheetDialog {

    public enum SheetItemColor {
        /**
         * Hex colour strings, parsed with Color.parseColor when a row is built.
         */
        Blue("#037BFF"), Red("#FD4A2E");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    private Context context;
    private Dialog dialog;
    private LinearLayout layout;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(createItem("取消", SheetItemColor.Blue, null));

        dialog = new Dialog(context);
        // Has to come before setContentView; Android rejects a feature request once the content is
        // set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        if (window != null) {
            // With a transparent window background, only the white layout shows, pinned to the
            // bottom edge and stretched across the full width.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Adds an item just above the cancel item.
     */
    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, View.OnClickListener listener) {
        // Index childCount - 1 is the cancel row's slot: with cancel alone at 0, the first item
        // goes to 0 and cancel moves to 1; the second item then goes to 1, below the first.
        layout.addView(createItem(text, color, listener), layout.getChildCount() - 1);
        return this;
    }

    public void show() {
        dialog.show();
    }

    // A tap dismisses the sheet first and then runs the listener, if any.
    private TextView createItem(String text, SheetItemColor color, View.OnClickListener listener) {
        // 14 dp converted to pixels; at density 2.0 this is 28 px of padding on every side.
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextSize(18);
        item.setTextColor(Color.parseColor(color.color));
        item.setGravity(Gravity.CENTER);
        item.setPadding(padding, padding, padding, padding);
        item.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        item.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
        return item;
    }
}
