/*
 * Shows the one-tap-stop screen and, on creation, logs how many user, installed and system apps
 * PackageComponents reports, then logs the milliseconds that all three queries took together.
 */
package com.zalsatro.xyj.matxyj.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.zalsatro.app.util.PackageComponents;
import com.zalsatro.xyj.matxyj.R;

public class OneTapStop extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onetapstop);
        // This is the start timestamp; the last log subtracts it, so the figure covers the three
        // list queries and their log calls.
        long time=System.currentTimeMillis();
        Log.e("getApplicationList",""+PackageComponents.getUserApps(getPackageManager()).size());
        Log.e("getApplicationList",""+PackageComponents.getInstalledApps(getPackageManager()).size());
        Log.e("getApplicationList",""+PackageComponents.getSystemApps(getPackageManager()).size());
        Log.e("time",""+(System.currentTimeMillis()-time));
    }
}
