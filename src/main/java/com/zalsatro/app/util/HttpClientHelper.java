/*
 * Holds one shared OkHttpClient with an in-memory, per-host cookie jar and wraps it in blocking
 * helpers (fetch, execute) and asynchronous ones (getAsync, postForm). initHttp must run before
 * any request, since it creates both the client and the cookie map. Because cookies are keyed by
 * host, a session cookie set by one response is sent with later requests to the same host, which
 * CloudSync's login relies on. downloadToFile and downloadFiles write bodies to local files
 * through saveBody, then reload the file list with FileUtils.loadFiles(1) and show a toast on the
 * main thread.
 */
package com.zalsatro.app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.zalsatro.xyj.matxyj.R;
import com.zalsatro.xyj.matxyj.View.MyProgressView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class HttpClientHelper {

    /**
     * Created by initHttp and shared by every request method here.
     */
    private static OkHttpClient httpClient;
    /**
     * Maps host to the cookie list from that host's most recent response.
     */
    public static Map<String, List<Cookie>> cookieStore;

    /**
     * Builds a form-encoded POST with the site's Origin and Referer headers. Fields follow the
     * map's iteration order.
     */
    public static Request buildPostRequest(String url, Map<String, String> form) {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        for (String k : form.keySet()) {
            bodyBuilder.add(k, form.get(k));
        }
        return new Request.Builder().url(url)
                .addHeader("Origin", "https://www.jianguoyun.com")
                .addHeader("Referer", "https://www.jianguoyun.com/")
                .post(bodyBuilder.build()).build();
    }

    /**
     * Blocking GET; the caller must read or close the returned body.
     */
    public static Response fetch(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        return httpClient.newCall(request).execute();
    }

    public static Response execute(Request request) throws IOException {
        return httpClient.newCall(request).execute();
    }

    /**
     * Calling this again replaces the client and discards all stored cookies.
     */
    public static void initHttp() {
        cookieStore = new ConcurrentHashMap<>();
        httpClient = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                // A host with no stored cookies gets an empty list.
                List<Cookie> cookies = cookieStore.get(url.host());
                return cookies != null ? cookies : new ArrayList<>();
            }

            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                // Replaces the host's list with this response's cookies instead of merging them.
                cookieStore.put(url.host(), cookies);
            }
        }).build();
    }

    /**
     * Enqueues an asynchronous GET; the callback runs on an OkHttp thread and emits one message,
     * which the main-thread observer shows as a toast before reloading the file list.
     */
    public static void downloadToFile(String url,String localPath){
        Observable.create((ObservableOnSubscribe<String>) emitter -> getAsync(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                emitter.onNext("下载失败");
            }
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Both an error status and a write error land in the catch and produce the
                    // failure message.
                    saveBody(response, new File(localPath));
                } catch (IOException e) {
                    emitter.onNext("下载失败");
                    return;
                }
                emitter.onNext("下载成功");
            }
        })).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) { }

                    // 当观察者接受到事件
                    @Override
                    public void onNext(@NonNull Object result) {
                        FileUtils.showToast(result.toString());
                        FileUtils.loadFiles(1);
                    }

                    // 当出现异常的时候调用
                    @Override
                    public void onError(Throwable e) { }

                    // 当事件结束的时候调用
                    @Override
                    public void onComplete() { }
                });

    }

    /**
     * Writes the response body to the file. An error status throws IOException instead, so its page
     * is not saved as the file.
     */
    private static void saveBody(Response response, File file) throws IOException {
        // isSuccessful covers codes 200 to 299; closing releases the connection before the throw.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException(response.request().url() + ": " + response.code());
        }
        try (BufferedSource source = response.body().source();
             BufferedSink bufferedSink = Okio.buffer(Okio.sink(file))) {
            bufferedSink.writeAll(source);
            bufferedSink.flush();
        }
    }

    /**
     * Like buildPostRequest but without Origin and Referer headers, and sent asynchronously with
     * the callback on an OkHttp thread.
     */
    public static void postForm(String url, Map<String, String> form, Callback callback) {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        for (String k : form.keySet()) {
            bodyBuilder.add(k, form.get(k));
        }
        Request request = new Request.Builder().url(url).post(bodyBuilder.build()).build();
        httpClient.newCall(request).enqueue(callback);
    }

    /**
     * The callback runs on an OkHttp thread, not the main thread.
     */
    @TargetApi(24)
    public static void getAsync(String url, Callback callback) {
        Request request = new Request.Builder().url(url).build();
        httpClient.newCall(request).enqueue(callback);
    }

    /**
     * Downloads the URLs one after another on an io thread into toolsDir and shows a progress
     * dialog. The first failure stops the batch; files already written stay.
     */
    public static void downloadFiles(List<String> selected, Context context) {
        Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            int i = 0;
            String url;
            while (i<selected.size()) {
                url = selected.get(i);
                String[] arr = url.split("/");
                String fileName = arr[arr.length - 1];
                // An error status fails the batch.
                saveBody(fetch(url), new File(FileUtils.toolsDir + "/" + fileName));
                i++;
                // Emits the number of files finished so far, from 1 up to selected.size().
                emitter.onNext(i);
            }
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    // Both are created in onSubscribe, which runs on the thread that calls
                    // downloadFiles before any download starts.
                    AlertDialog dialog;
                    MyProgressView progressView;
                    // 做一些初始化操作
                    @Override
                    public void onSubscribe(Disposable d) {
                        View view=LayoutInflater.from(context).inflate(R.layout.mypro,null);
                        progressView=view.findViewById(R.id.pro);
                        dialog=new AlertDialog.Builder(context)
                                .setTitle("下载中...")
                                .setView(view)
                                .setOnCancelListener(dialogInterface -> {}).create();
                        dialog.show();
                    }

                    // 当观察者接受到事件
                    @Override
                    public void onNext(@NonNull Object result) {
                        // Percent done: 3 of 4 files gives 3 / 4.0 * 100 = 75.
                        progressView.setProgress((int)((Integer) result/(double) selected.size()*100));
                    }

                    // 当出现异常的时候调用
                    @Override
                    public void onError(Throwable e) {
                        dialog.cancel();
                        // Reloads the list so files saved before the failure appear.
                        FileUtils.loadFiles(1);
                        FileUtils.showToast("下载失败");
                    }

                    // 当事件结束的时候调用
                    @Override
                    public void onComplete() {
                        dialog.cancel();
                        FileUtils.loadFiles(1);
                        FileUtils.showToast("下载完成");
                    }
                });
    }

}
