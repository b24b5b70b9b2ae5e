/*
 * Stand-in for SwipeBackLayout's SwipeBackActivity (me.imid.swipebacklayout.lib.app).
 * A plain AppCompatActivity that finishes itself when the user swipes right from its left edge.
 */
package me.imid.swipebacklayout.lib.app;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

public class SwipeBackActivity extends AppCompatActivity {
    private static final float EDGE_DP = 24f;
    private boolean tracking;
    private float startX;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float edge = EDGE_DP * getResources().getDisplayMetrics().density;
                tracking = ev.getX() <= edge;
                startX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (tracking) {
                    tracking = false;
                    int width = getWindow().getDecorView().getWidth();
                    if (width <= 0) width = getResources().getDisplayMetrics().widthPixels;
                    if (ev.getX() - startX > width / 3f) {
                        finish();
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
