/*
 * Backs up the files in FileUtils.toolsDir to a web file-storage server and restores them, using
 * the server's browser ajax endpoints through HttpClientHelper. login has to run first: it posts
 * the credentials, reads the user info and fills the static sandboxId, magic and authParams, and
 * every later listing, download and upload URL appends authParams. The session cookie from login
 * is kept by HttpClientHelper's cookie jar and sent with those calls. backup zips toolsDir into
 * MATBACKUP.zip, uploads it to the root and deletes it. restoreBackup lists the root, downloads
 * that archive if present, unzips it into toolsDir and deletes it. Both run on an io thread and
 * report the result code to a LoadingDialog on the main thread.
 */
package com.zalsatro.app.util;

import android.util.Log;

import com.zalsatro.xyj.matxyj.View.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * 坚果云云同步
 */

public class CloudSync {

    /**
     * Taken from the first sandbox in the user info by login; part of authParams.
     */
    public static String sandboxId;
    public static String magic;
    /**
     * Query fragment built by login from sandboxId and magic; it is null until a login succeeds.
     */
    public static String authParams;
    /**
     * Read by login as the login_email form field, so it must be set beforehand, as must password.
     */
    public static String email;
    public static String password;
    /**
     * Set by login only: true after user info was parsed, false when the server answered with an
     * errorCode.
     */
    public static boolean loggedIn = false;
    // 坚果云网页接口地址
    public static String server = "https://www.jianguoyun.com";

    /**
     * Returns full remote paths, joining path with each entry's "name". For example, path "/" and
     * entry "a.zip" give "/a.zip", and path "/docs" gives "/docs/a.zip". It throws JSONException
     * if the reply has no "contents" array.
     */
    public static List<String> listDirectory(String path) throws IOException, JSONException {
        List<String> fileList = new ArrayList<>();
        // The millisecond timestamp in _ gives each request a different URL.
        long time = new Date().getTime();
        String url = server + "/d/ajax/browse" + path + "?" + authParams + "&_=" + time;
        Response response = HttpClientHelper.fetch(url);
        String responseBody = response.body().string();
        logError(responseBody);
        // The root already ends in a slash, so only other paths get one, which avoids "//a.zip".
        if (!path.equals("/")) path +="/";
        JSONObject jsonObject = new JSONObject(responseBody);
        JSONArray jsonArray = jsonObject.getJSONArray("contents");
        for (int i = 0; i < jsonArray.length(); i++) {
            fileList.add(path+jsonArray.getJSONObject(i).getString("name"));
        }
        return fileList;
    }

    /**
     * Runs the restore on an io thread and reports to the dialog on the main thread. Exceptions
     * thrown outside the inner try reach onError, which shows the restore as failed.
     */
    public static void restoreBackup(LoadingDialog dialog) {
        Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            // Only the root is searched, so a backup stored in a subfolder is reported as missing.
            List<String> list = listDirectory("/");
            if (hasBackup(list)){
                try {
                    // downloadFile names the local file after the last path segment, so this
                    // writes toolsDir/MATBACKUP.zip, the path unzip reads next.
                    downloadFile("/MATBACKUP.zip",FileUtils.toolsDir);
                } catch (IOException | JSONException e) {
                    emitter.onNext(1);
                    return;
                }
                // Extracts into toolsDir itself, then removes the archive so it is not left among
                // the restored files.
                ZipUtils.unzip(FileUtils.toolsDir, FileUtils.toolsDir + "/MATBACKUP.zip");
                new File(FileUtils.toolsDir + "/MATBACKUP.zip").delete();
                // Result codes: 0 no backup, 1 download failed, 2 restored.
                emitter.onNext(2);
            } else {
                emitter.onNext(0);
            }
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    // 当观察者接受到事件
                    @Override
                    public void onNext(@NonNull Integer result) {
                        // Any value other than 0 and 1, in practice 2, counts as success.
                        if (result==0) dialog.showNoBackup();
                        else if (result==1) dialog.showRestoreFailed();
                        else dialog.showRestoreSuccess();
                    }

                    // 当出现异常的时候调用
                    @Override
                    public void onError(Throwable e) {
                        dialog.showRestoreFailed();
                    }

                    // 当事件结束的时候调用
                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Writes raw server replies to the Android log at error level under tag JGY.
     */
    private static void logError(Object message) {
        Log.e("JGY",message.toString());
    }

    /**
     * Works in two requests: dlink returns JSON whose "url" is a path on the server, and a second
     * GET streams that file. The file is saved under the last segment of path, so "/MATBACKUP.zip"
     * splits into "" and "MATBACKUP.zip" and is written as localDirectory/MATBACKUP.zip, replacing
     * any earlier file there.
     */
    public static void downloadFile(String path, String localDirectory) throws IOException, JSONException {
        long time = new Date().getTime();
        // path is placed in the query as given, without URL encoding.
        String dlinkUrl = server + "/d/ajax/dlink?path=" + path + "&" + authParams + "&forwin=true&_=" + time;
        Response response = HttpClientHelper.fetch(dlinkUrl);
        String dlinkResponse = response.body().string();
        logError(dlinkResponse);
        JSONObject dlinkJSON = new JSONObject(dlinkResponse);
        String fileUrl = server + dlinkJSON.getString("url");
        InputStream in = HttpClientHelper.fetch(fileUrl).body().byteStream();
        String[] arr = path.split("/");
        String fileName = arr[arr.length - 1];
        // Both streams are closed by try-with-resources even if the copy throws.
        try (Source source = Okio.source(in);
             BufferedSink bufferedSink = Okio.buffer(Okio.sink(new File(localDirectory + "/" + fileName)))) {
            bufferedSink.writeAll(source);
            bufferedSink.flush();
        }
    }

    /**
     * Logs in by form post, then confirms through getUserInfo. The second request only succeeds if
     * the first stored a session cookie in HttpClientHelper's cookie jar.
     */
    public static boolean login() throws IOException, JSONException {
        Map<String, String> form = new HashMap<>();
        form.put("login_email", email);
        form.put("login_password", password);

        Request request = HttpClientHelper.buildPostRequest(server + "/d/login", form);
        // Only the cookies matter here; closing releases the connection, and the jar has already
        // saved the cookies.
        HttpClientHelper.execute(request).close();
        long time = new Date().getTime();
        Response response = HttpClientHelper.fetch(server + "/d/ajax/userop/getUserInfo?start=1&_=" + time);
        String userInfo = response.body().string();
        // A failed login shows up as a body starting with an errorCode object, not as an HTTP
        // status. The session then counts as logged out.
        if (userInfo.startsWith("{\"errorCode")) {
            loggedIn = false;
            return false;
        }
        // Only the first sandbox is used; a missing or empty "sandboxes" array throws
        // JSONException.
        JSONObject sandbox = new JSONObject(userInfo).getJSONArray("sandboxes").getJSONObject(0);
        sandboxId = sandbox.getString("sandboxId");
        magic = sandbox.getString("magic");
        // For example, sandboxId "12" and magic "ab" give "sndId=12&sndMagic=ab".
        authParams = "sndId=" + sandboxId + "&sndMagic=" + magic;
        loggedIn = true;
        return true;
    }

    /**
     * Exact match against the root-level path listDirectory("/") builds for the archive.
     */
    private static boolean hasBackup(List<String> list) {
        for (String s : list) {
            if (s.equals("/MATBACKUP.zip")) return true;
        }
        return false;
    }

    public static void backup(LoadingDialog dialog) {
        Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            File file = new File(FileUtils.toolsDir);
            File[] files=file.listFiles();
            // An empty tools directory emits 0, which the observer shows as a failed backup.
            if (files.length==0) emitter.onNext(0);
            else {
                ZipUtils.zip(Arrays.asList(files), FileUtils.toolsDir + "/MATBACKUP.zip");
                try {
                    // The remote name comes from the local file, so the upload is stored as
                    // /MATBACKUP.zip, the path restoreBackup looks for.
                    uploadFile("/",FileUtils.toolsDir + "/MATBACKUP.zip");
                } catch (IOException e) {
                    emitter.onNext(0);
                    return;
                }
                emitter.onNext(1);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    // 当观察者接受到事件
                    @Override
                    public void onNext(@NonNull Integer result) {
                        // The archive is deleted after every outcome; when none was created,
                        // delete just returns false.
                        if (result==1){dialog.showBackupSuccess();}
                        else {dialog.showBackupFailed();}
                        new File(FileUtils.toolsDir + "/MATBACKUP.zip").delete();
                    }

                    // 当出现异常的时候调用
                    @Override
                    public void onError(Throwable e) {
                        // Exceptions not caught inside the emitter arrive here, and the archive is
                        // removed as well.
                        dialog.showBackupFailed();
                        new File(FileUtils.toolsDir + "/MATBACKUP.zip").delete();
                    }

                    // 当事件结束的时候调用
                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Uploads a local file into remotePath, sending dirName as the last segment of remotePath, or
     * the root's display name for "/"; "/a/b" gives "b". Only an IOException signals failure,
     * since the reply's status is only logged, not checked.
     */
    public static void uploadFile(String remotePath, String localPath) throws IOException {
        String name;
        if (remotePath.equals("/")) name="我的坚果云"; else {
            String[] arr = remotePath.split("/");
            name = arr[arr.length - 1];
        }
        File localFile = new File(localPath);
        MediaType mediaType = MediaType.parse("application/octet-stream");
        // The body is read from the file when the request is sent.
        RequestBody requestBody = RequestBody.create(mediaType, localFile);
        Request request = new Request.Builder()
                .url(server + "/d/ajax/fileops/uploadXHRV2?" + "path=" + remotePath + "&dirName="+name+"&" + authParams + "&name=" + localFile.getName())
                .addHeader("Origin", "https://www.jianguoyun.com")
                .addHeader("Referer", "https://www.jianguoyun.com/")
                .post(requestBody).build();
        Response response = HttpClientHelper.execute(request);
        logError(response.body().string());
    }
}
