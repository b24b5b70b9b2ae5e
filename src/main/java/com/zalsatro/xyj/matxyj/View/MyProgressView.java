/*
 * Draws a thin horizontal bar with a grey track, a fill in the primary colour and a percentage
 * label to its right. setProgress stores a clamped value and invalidates. onDraw reserves room for
 * the widest label, "100%", so the bar's length stays the same as the digits change.
 */
package com.zalsatro.xyj.matxyj.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalsatro.xyj.matxyj.R;

/**
 * A horizontal progress bar with its percentage written to the right.
 */
public class MyProgressView extends View {

    private int progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;

    public MyProgressView(Context context) {
        super(context);
    }

    public MyProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores the percent, kept within 0..100, and redraws.
     */
    public void setProgress(int percent) {
        progress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int primary = getResources().getColor(R.color.colorPrimary);
        paint.setTextSize(14 * density);
        String text = progress + "%";
        // Room for "100%" plus an 8 dp gap; the label is drawn from right + 8 dp, just past that
        // gap.
        float textSpace = paint.measureText("100%") + 8 * density;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight() - textSpace;
        float centerY = getHeight() / 2f;
        // Half the bar's thickness, so the bar is 6 dp tall, centred vertically.
        float half = 3 * density;

        paint.setColor(Color.parseColor("#E0E0E0"));
        canvas.drawRect(left, centerY - half, right, centerY + half, paint);
        paint.setColor(primary);
        // The fill width is the track length scaled by progress / 100: for a 200 px track at 35,
        // the fill ends 70 px from left.
        canvas.drawRect(left, centerY - half, left + (right - left) * progress / 100f, centerY + half, paint);

        // The baseline is shifted so the text is centred on the bar.
        float baseline = centerY - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(text, right + 8 * density, baseline, paint);
    }
}
