/*
 * Builds a vertical layout holding a ProgressWheel, a message line and a hidden "确定" button, and
 * wraps it in an AlertDialog that cannot be cancelled while waiting. Each show* method passes a
 * fixed text and a success flag to showResult. showResult swaps the wheel for the coloured
 * message, reveals the button and makes the dialog cancellable. Both dismiss() and a tap on the
 * button close the dialog.
 */
package com.zalsatro.xyj.matxyj.View;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.zalsatro.xyj.matxyj.R;
import com.zalsatro.xyj.matxyj.View.Sweet.ProgressWheelController;

/**
 * A waiting dialog with a spinning wheel. It is not shown here; callers call dialog.show(). The
 * show* methods turn it into an outcome message that the user can close.
 */
public class LoadingDialog {

    public AlertDialog dialog;
    private ProgressWheel wheel;
    private TextView message;
    private TextView confirm;

    public LoadingDialog(Context context) {
        // The sizes below are dp values multiplied by density; at density 3.0 the 60 dp wheel is
        // 180 px square.
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding((int) (24 * dp), (int) (24 * dp), (int) (24 * dp), (int) (16 * dp));

        wheel = new ProgressWheel(context);
        layout.addView(wheel, new LinearLayout.LayoutParams((int) (60 * dp), (int) (60 * dp)));
        new ProgressWheelController(context).setWheel(wheel);

        message = new TextView(context);
        message.setText("加载中...");
        message.setTextSize(16);
        message.setPadding(0, (int) (12 * dp), 0, (int) (12 * dp));
        layout.addView(message);

        confirm = new TextView(context);
        confirm.setText("确定");
        confirm.setTextSize(16);
        confirm.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        confirm.setPadding((int) (24 * dp), (int) (8 * dp), (int) (24 * dp), (int) (8 * dp));
        // GONE rather than INVISIBLE, so the hidden button takes no space under the message while
        // loading.
        confirm.setVisibility(View.GONE);
        confirm.setOnClickListener(v -> dismiss());
        layout.addView(confirm);

        // Not cancellable, so the back key and taps outside cannot close the dialog while work
        // runs; showResult lifts this once an outcome is known.
        dialog = new AlertDialog.Builder(context).setView(layout).setCancelable(false).create();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void showNoBackup() {
        showResult("云端没有备份", false);
    }

    public void showRestoreFailed() {
        showResult("还原失败", false);
    }

    public void showRestoreSuccess() {
        showResult("还原成功", true);
    }

    public void showBackupSuccess() {
        showResult("备份成功", true);
    }

    public void showBackupFailed() {
        showResult("备份失败", false);
    }

    // Stops and hides the wheel, shows the outcome in green or red, and lets the user close it.
    private void showResult(String text, boolean success) {
        wheel.stopSpinning();
        // GONE frees the wheel's 60 dp slot, so the dialog shrinks to just the message and the
        // button.
        wheel.setVisibility(View.GONE);
        message.setText(text);
        message.setTextColor(success ? Color.parseColor("#4CAF50") : Color.parseColor("#FD4A2E"));
        confirm.setVisibility(View.VISIBLE);
        dialog.setCancelable(true);
    }
}
