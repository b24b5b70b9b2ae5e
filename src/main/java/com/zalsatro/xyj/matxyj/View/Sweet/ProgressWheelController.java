/*
 * Holds progress-wheel display settings and pushes them onto a ProgressWheel once one is attached.
 * The constructor seeds bar width, bar color and circle radius from app resources and leaves the
 * wheel spinning with no progress. setWheel and setBarColor each store their value and then call
 * applyToWheel, so settings made before a wheel exists are applied when it is attached.
 */
package com.zalsatro.xyj.matxyj.View.Sweet;

import android.content.Context;

import com.zalsatro.xyj.matxyj.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class ProgressWheelController {

    private float spinSpeed = 0.75f;
    private int barWidth;
    private int barColor;
    private int rimWidth;
    private int rimColor;
    private boolean instantProgress;
    private float progress;
    private int circleRadius;
    private boolean spinning = true;

    private ProgressWheel wheel;


    public ProgressWheelController(Context context){
        // The bar is one pixel wider than the shared circle width dimension.
        barWidth = context.getResources().getDimensionPixelSize(R.dimen.common_circle_width)+1;
        barColor = context.getResources().getColor(R.color.success_stroke_color);
        rimWidth = 0;
        rimColor = 0;
        instantProgress = false;
        // Starts at -1; applyToWheel forwards it only when it differs from the wheel's current
        // progress.
        progress = -1;
        circleRadius = context.getResources().getDimensionPixelOffset(R.dimen.progress_circle_radius);
    }

    public void setBarColor(int color) {
        barColor = color;
        applyToWheel();
    }

    public void setWheel(ProgressWheel wheel){
        this.wheel = wheel;
        applyToWheel();
    }

    // Copies the stored settings onto the wheel, touching only values that differ.
    private void applyToWheel(){
        // Without an attached wheel nothing happens, and the stored values wait for setWheel.
        if (wheel!=null) {
            // spinning starts true and nothing in this class changes it, so attaching an idle
            // wheel starts it spinning.
            if(!spinning && wheel.isSpinning()){
                wheel.stopSpinning();
            }else if(spinning && !wheel.isSpinning()){
                wheel.spin();
            }
            if(spinSpeed != wheel.getSpinSpeed()) {
                wheel.setSpinSpeed(spinSpeed);
            }
            if (barWidth != wheel.getBarWidth()) {
                wheel.setBarWidth(barWidth);
            }
            if (barColor != wheel.getBarColor()) {
                wheel.setBarColor(barColor);
            }
            if (rimWidth != wheel.getRimWidth()) {
                wheel.setRimWidth(rimWidth);
            }
            if (rimColor != wheel.getRimColor()) {
                wheel.setRimColor(rimColor);
            }
            if (progress != wheel.getProgress()) {
                // instantProgress is set false in the constructor and never changed, so the
                // animated setProgress path is the one taken.
                if(instantProgress) {
                    wheel.setInstantProgress(progress);
                } else {
                    wheel.setProgress(progress);
                }
            }
            if (circleRadius != wheel.getCircleRadius()) {
                wheel.setCircleRadius(circleRadius);
            }
        }
    }


}
