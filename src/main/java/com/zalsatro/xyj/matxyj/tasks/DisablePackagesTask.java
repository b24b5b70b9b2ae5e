/*
 * Disables a list of app packages through a root shell while a dialog shows progress. onPreExecute
 * builds and shows the dialog on the UI thread. doInBackground opens one su process, writes a pm
 * disable line per package followed by exit, then reads the merged output line by line and
 * publishes a percentage that onProgressUpdate puts on the progress view. Dismissing the dialog
 * cancels the task, which the read loop notices and uses to tear down the process; onPostExecute
 * closes the dialog and shows a success or failure toast based on the failed flag.
 */
package com.zalsatro.xyj.matxyj.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.zalsatro.xyj.matxyj.R;
import com.zalsatro.xyj.matxyj.View.MyProgressView;
import com.zalsatro.app.util.FileUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class DisablePackagesTask extends AsyncTask<List<String>, Integer,Void> {

    @SuppressLint("StaticFieldLeak")
    private Activity activity;
    @SuppressLint("StaticFieldLeak")
    private MyProgressView progressView;
    private AlertDialog dialog;
    private boolean failed;

    public DisablePackagesTask(Activity activity){
        this.activity=activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The inflated layout must contain a MyProgressView with id pro, which onProgressUpdate
        // later drives.
        View v=activity.getLayoutInflater().inflate(R.layout.mypro,null);
        progressView=v.findViewById(R.id.pro);
        // Any dismissal, including the button with the empty handler, which AlertDialog dismisses
        // by default, cancels the task through cancel(true).
        dialog=new AlertDialog.Builder(activity)
                .setTitle("禁用中...")
                .setView(v)
                .setPositiveButton("取消", (di, i) -> {
                })
                .setOnDismissListener(dialog -> cancel(true))
                .create();
        dialog.show();
    }

    @Override
    @SafeVarargs
    protected final Void doInBackground(List<String>... lists) {
        // Only the first list passed to execute is used.
        String[] packages=lists[0].toArray(new String[lists[0].size()]);
        Process process = null;
        DataOutputStream os = null;
        BufferedReader in = null;
        try {
            //shell 调用命令
            process = new ProcessBuilder("su")
                    .redirectErrorStream(true).start();
            os = new DataOutputStream(process.getOutputStream());
            for (String packageName:
                 packages) {
                // Null entries are skipped, but packages.length below still counts them.
                if(packageName == null)
                    continue;
                String command = "pm disable "+packageName;
                os.write(command.getBytes());
                os.writeBytes("\n");
                os.flush();
            }
            // exit makes the root shell quit after the commands, so its output ends and readLine
            // eventually returns null.
            os.writeBytes("exit\n");
            os.flush();
            in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            int i=0;
            // One output line is counted per package. With 4 packages the published values are 0,
            // 25, 50 and 75, because i is used before it is incremented.
            while(i<packages.length){
                // Cancellation is only checked between reads, so a blocked readLine delays it.
                if(isCancelled()){
                    try{
                        os.close();
                        in.close();
                    } catch (IOException e){
                        e.printStackTrace();
                    }
                    process.destroy();
                    break;
                }
                if(in.readLine()!=null){
                    publishProgress((int) ((i/(double)packages.length)*100));
                    i++;
                } else {
                    // end of output, no further lines will arrive
                    break;
                }
                Thread.sleep(200);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as su failing to start, marks the run as failed for the toast in
            // showDone.
            failed = true;
        } finally {
            try{
                if (os!=null)os.close();
                if (in!=null)in.close();
            } catch (IOException e){
                e.printStackTrace();
            }
            if(process!=null)process.destroy();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        progressView.setProgress(values[0]);
    }

    @Override
    protected void onCancelled(Void aVoid) {
        super.onCancelled(aVoid);
        showCancelled(aVoid);
    }

    private void showCancelled(Void v){
        FileUtils.showToast("用户取消操作");
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        showDone(aVoid);
    }

    protected void showDone(Void v){
        // Closes the progress dialog before reporting the result.
        dialog.cancel();
        FileUtils.showToast(failed ? "禁用失败" : "完成");
        super.onPostExecute(v);
    }
}
