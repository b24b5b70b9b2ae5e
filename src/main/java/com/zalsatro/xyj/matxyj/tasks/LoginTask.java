/*
 * Logs in to cloud sync off the UI thread. On success it saves the credentials to preferences and
 * starts a backup or a restore with the given loading dialog. An IOException or JSONException from
 * login forces loggedIn to false; otherwise the flag keeps whatever CloudSync.login left in it. On
 * failure the dialog is dismissed and both the in-memory and the stored credentials are cleared.
 */
package com.zalsatro.xyj.matxyj.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.zalsatro.xyj.matxyj.Activity.MainActivity;
import com.zalsatro.xyj.matxyj.View.LoadingDialog;
import com.zalsatro.app.util.CloudSync;

import java.io.IOException;

import org.json.JSONException;

public class LoginTask extends AsyncTask<Void, Void, Void> {
    LoadingDialog dialog;
    int mode;

    public LoginTask(int mode, LoadingDialog dialog) {
        this.dialog = dialog;
        this.mode = mode;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();


    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            CloudSync.login();
        } catch (IOException | JSONException e) {
            Log.e("JGYERROR", e.toString());
            CloudSync.loggedIn = false;
        }


        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (CloudSync.loggedIn) {


            MainActivity.prefs.edit().putString("jg_u", CloudSync.email).apply();
            MainActivity.prefs.edit().putString("jg_p", CloudSync.password).apply();

            // mode 1 runs a backup; every other value restores.
            if (mode == 1) {
                CloudSync.backup(dialog);
            } else {
                CloudSync.restoreBackup(dialog);
            }

        } else {
            // The dialog is dismissed here only on failure; on success it is handed to the backup
            // or restore call.
            dialog.dismiss();

            CloudSync.email = null;
            CloudSync.password = null;

            MainActivity.prefs.edit().remove("jg_u")
                    .remove("jg_p").apply();

        }
    }
}
