/*
 * Static helpers around a tools directory on external storage and its ifw and pkg subdirectories:
 * they list files into shared static name and size lists, refresh two FileListFragment holders,
 * read and write line-based files, split a component list into per-app files, check and request
 * storage permissions, and base64-encode files. loadFilesFiltered fills the lists for type 1
 * (tools), 2 (ifw) or any other value (pkg); loadFiles and reloadAll then call refreshList, so
 * toolsList and ifwList must already be set. Application-wide context comes from
 * MyApp.getInstance().
 */
package com.zalsatro.app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zalsatro.xyj.matxyj.Activity.MyApp;
import com.zalsatro.xyj.matxyj.FileListFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

public class FileUtils {

    /**
     * The ifw and pkg paths are built from this once at class initialization, so reassigning
     * toolsDir later leaves ifwDir and pkgDir unchanged.
     */
    public static String toolsDir = "/storage/emulated/0/MyAndroidTools";
    public static String ifwDir = toolsDir + "/ifw";
    public static String pkgDir = toolsDir + "/pkg";

    /**
     * Each name list is index-aligned with its size list; loadFilesFiltered replaces both with new
     * lists rather than changing the existing ones.
     */
    public static List<String> toolsFileNames;
    public static List<String> toolsFileSizes;
    public static List<String> ifwFileNames;
    public static List<String> ifwFileSizes;
    public static List<String> pkgFileNames;
    public static List<String> pkgFileSizes;

    /**
     * Not assigned in this class; loadFiles and reloadAll call refreshList on them, so they must
     * be set before those run.
     */
    public static FileListFragment toolsList;
    public static FileListFragment ifwList;

    public static String systemIfwDir = "/data/system/ifw";
    public static String packageRestrictionsFile = "/data/system/users/0/package-restrictions.xml";

    // 配置服务器：搜索地址后接关键字，下载地址后接文件名
    public static String configSearchUrl = "http://203.0.113.10:8889/?q=";
    public static String configFileUrl = "http://203.0.113.10/file/";

    public static String alipayIntentUrl = "intent://platformapi/startapp?saId=10000007&clientVersion=3.7.0.0718&qrcode=https%3A%2F%2Fqr.alipay.com%2FEXAMPLEQRCODE2%3F_s%3Dweb-other&_t=1472443966571#Intent;scheme=alipayqr;package=com.eg.android.AlipayGphone;end";
    public static String alipayAppUrl = "alipays://platformapi/startapp?saId=10000007&clientVersion=3.7.0.0718&qrcode=https://qr.alipay.com/EXAMPLEQRCODE1";

    public static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Returns the label joined to the version name, for example label Files with version 2.1 gives
     * Files_2.1; if the package is not found, the bare package name is returned.
     */
    public static String getAppLabel(String pkgName) {
        PackageManager pm = MyApp.getInstance().getPackageManager();
        PackageInfo info;
        try {
            info = pm.getPackageInfo(pkgName, 0);
            ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, 0);
            return appInfo.loadLabel(pm).toString() + "_" + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pkgName;
    }

    /**
     * 打开并刷新文件列表
     */
    public static void loadFiles(int type) {
        // Type 1 refreshes toolsList; every other type, including 2, refreshes ifwList.
        loadFilesFiltered(type, "");
        (type == 1 ? toolsList : ifwList).refreshList();
    }

    /**
     * 根据关键字查找文件
     */
    public static void loadFilesFiltered(int type, final String filter) {
        List<String> data = new ArrayList<>();
        List<String> dataFileSize = new ArrayList<>();
        File dir;
        if (type == 1) {
            dir = new File(toolsDir);
        } else if (type == 2) {
            dir = new File(ifwDir);
        } else {
            dir = new File(pkgDir);
        }
        // listFiles returns null when the directory is missing or unreadable; substituting an
        // empty array lets the sort and loops run unchanged.
        File[] fileArray = dir.listFiles();
        if (fileArray == null) {
            fileArray = new File[0];
        }
        // Arrays.asList is backed by fileArray, so sorting reorders the array itself: directories
        // before files, then names compared case-insensitively.
        List<File> sortedFiles = Arrays.asList(fileArray);
        Collections.sort(sortedFiles, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                if (file1.isDirectory() && file2.isFile()) return -1;
                if (file1.isFile() && file2.isDirectory()) return 1;
                return file1.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
            }
        });
        // Only regular files are listed; sizes are bytes divided by 1024 with two decimals, so
        // 1536 bytes shows as 1.50 KB.
        if (dir.exists() && fileArray.length != 0) {
            // A blank or whitespace-only filter lists everything; otherwise a name must contain
            // the filter, ignoring case, but the filter itself is not trimmed.
            if (filter.trim().length() == 0) { // Search box empty
                for (File file : sortedFiles) {
                    if (file.isFile()) {
                        data.add(file.getName());
                        dataFileSize.add(new DecimalFormat("0.00").format(file.length() / 1024f) + " KB");
                    }
                }
            } else {
                for (File file : sortedFiles) {
                    if (file.isFile() && file.getName().toLowerCase().contains(filter.toLowerCase())) {
                        data.add(file.getName());
                        dataFileSize.add(new DecimalFormat("0.00").format(file.length() / 1024f) + " KB");
                    }
                }
            }
        }
        // Mirrors the directory choice above, so any type other than 1 or 2 fills the pkg lists.
        if (type == 1) {
            toolsFileNames = data;
            toolsFileSizes = dataFileSize;
        } else if (type == 2) {
            ifwFileNames = data;
            ifwFileSizes = dataFileSize;
        } else {
            pkgFileNames = data;
            pkgFileSizes = dataFileSize;
        }
    }

    /**
     * 按关键字重新加载并刷新文件列表
     */
    public static void reloadAll(String filter) {
        // Only tools and ifw are reloaded here; the pkg lists keep whatever was loaded last.
        FileUtils.loadFilesFiltered(1, filter);
        FileUtils.loadFilesFiltered(2, filter); // IFW目录下的组件防火墙规则
        FileUtils.toolsList.refreshList();
        FileUtils.ifwList.refreshList();
    }

    /**
     * 检查应用是否获得指定权限
     */
    public static boolean hasPermissions(String[] permissions, Context context) {
        // Returns false at the first permission not granted; an empty array yields true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 申请应用读写外部存储权限
     */
    public static void requestStoragePermission(Activity activity) {
        if (!hasPermissions(storagePermissions, activity)) {
            // Request code 1 identifies this request in the activity's permission result callback.
            ActivityCompat.requestPermissions(activity, storagePermissions, 1);
        }
    }

    public static void showToast(String text) {
        Toast.makeText(MyApp.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    public static void pressBack() {
        try {
            // exec starts the input command without waiting for it to finish; only a failure to
            // start the process is caught.
            Runtime.getRuntime().exec("input keyevent " + KeyEvent.KEYCODE_BACK);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取文件内容
     */
    public static List<String> readLines(File file) {
        // A missing file yields an empty list, as does any other IO error after it is logged.
        try {
            List<String> lines = new ArrayList<>();
            Source inputStream = Okio.source(file);
            BufferedSource reader = Okio.buffer(inputStream);
            String line;
            // Reading ends at end of file or at the first line of one character or fewer, so an
            // empty line stops the read and later lines are not returned; kept lines are trimmed.
            while ((line = reader.readUtf8Line()) != null && line.length() > 1) {
                lines.add(line.trim());
            }
            reader.close();
            inputStream.close();
            return lines;
        } catch (FileNotFoundException e) {
            return new ArrayList<>();
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * 覆盖写入文件
     */
    public static boolean writeLines(List<String> lines, String file) {
        // Try-with-resources closes the buffered sink and its underlying sink; the file is
        // rewritten from the start, each line followed by a newline.
        try (Sink outputStream = Okio.sink(new File(file));
             BufferedSink writer = Okio.buffer(outputStream)) {
            for (String line : lines) {
                writer.writeUtf8(line + "\n");
                // Flushing after every line pushes each line to the file immediately instead of at
                // close.
                writer.flush();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 按包名把文件拆分成多个文件，每个应用一个
     */
    public static void splitListByApp(String fileName) {
        // Lines are split on slash and the first part is taken as the package; consecutive lines
        // with the same package go into one file named by getAppLabel, so com.a/.X and com.a/.Y
        // share a file while a following com.b/.Z opens another.
        File file = new File(toolsDir + "/" + fileName);
        List<String> list = FileUtils.readLines(file);
        File componentListFile;
        BufferedSink bufferedWriter = null;
        // An empty start value makes the first line always open a new writer.
        String lastPkg = "";
        try {
            for (String line : list) {
                String[] detail = line.split("/");
                if (detail[0].equals(lastPkg)) { // 以包名来切分
                    bufferedWriter.writeUtf8(line + "\n");
                } else {
                    componentListFile = new File(toolsDir + "/" + FileUtils.getAppLabel(detail[0]));
                    if (!componentListFile.exists()) {
                        componentListFile.createNewFile();
                    }
                    // The previous package's writer is closed before the next file is opened, so
                    // only one output file is open at a time.
                    if (bufferedWriter != null) {
                        bufferedWriter.close();
                    }
                    bufferedWriter = Okio.buffer(Okio.sink(componentListFile));
                    bufferedWriter.writeUtf8(line + "\n");
                }
                bufferedWriter.flush();
                lastPkg = detail[0];
            }
            if (bufferedWriter != null) {
                bufferedWriter.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用Base64编码文件
     */
    public static String encodeFileBase64(String path) {
        File file = new File(path);
        try {
            FileInputStream in = new FileInputStream(file);
            // Allocates a buffer of the file's length and fills it with a single read;
            // Base64.DEFAULT output includes line breaks.
            byte[] fileBytes = new byte[(int) file.length()];
            in.read(fileBytes);
            in.close();
            return Base64.encodeToString(fileBytes, Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null means the file could not be opened or read.
        return null;
    }
}
