/*
 * Packs files and folder trees into one zip and unpacks a zip into a folder; both directions
 * stream through the same 8 KB copy loop. zip walks each listed item recursively through addEntry,
 * which names entries by their path below the item's parent and compares canonical paths so the
 * output file is not packed into itself. unzip resolves each entry against the destination and
 * writes only those whose canonical path stays under it.
 */
package com.zalsatro.app.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Writes the files and folders into one zip. Entries are named relative to each item's
     * parent, and folders get "name/" entries. The zip file itself is skipped if listed.
     */
    public static void zip(List<File> files, String zipPath) throws IOException {
        File zipFile = new File(zipPath);
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
            // Taken once so each file met in the walk can be compared with it; a zip written
            // inside a folder being packed would otherwise be copied into itself.
            String zipCanonical = zipFile.getCanonicalPath();
            for (File file : files) {
                // Each top-level item starts its entry name from its own name: a listed file
                // tools/a.txt becomes "a.txt", and a folder tools/ifw becomes "ifw/" with
                // "ifw/b.xml" below it.
                addEntry(out, file, file.getName(), zipCanonical);
            }
        }
    }

    private static void addEntry(ZipOutputStream out, File file, String name, String zipCanonical) throws IOException {
        if (file.isDirectory()) {
            // The folder gets its own empty "name/" entry before its children, so empty folders
            // still appear in the archive.
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            // listFiles returns null when the folder cannot be read; such a folder is kept as an
            // empty entry.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addEntry(out, child, name + "/" + child.getName(), zipCanonical);
                }
            }
        } else if (!file.getCanonicalPath().equals(zipCanonical)) {
            out.putNextEntry(new ZipEntry(name));
            try (InputStream in = new FileInputStream(file)) {
                copy(in, out);
            }
            out.closeEntry();
        }
    }

    /**
     * Unpacks the zip into destDir, creating folders as needed. Entries that would land outside
     * destDir are skipped.
     */
    public static void unzip(String destDir, String zipPath) throws IOException {
        File dest = new File(destDir);
        String destCanonical = dest.getCanonicalPath();
        // The trailing separator makes the prefix check exact: with dest /data/out, a sibling
        // /data/outside would otherwise pass startsWith.
        if (!destCanonical.endsWith(File.separator)) {
            destCanonical += File.separator;
        }
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dest, entry.getName());
                // Names such as "../x" resolve outside dest and are skipped silently, without an
                // error.
                if (!target.getCanonicalPath().startsWith(destCanonical)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Parent folders are made for each file because an archive may list a file
                    // without listing its folder entry first.
                    File parent = target.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    try (OutputStream out = new FileOutputStream(target)) {
                        // copy reads until the ZipInputStream reports the end of the current
                        // entry, so only that entry's bytes reach the file, and the zip stream
                        // stays open for the next getNextEntry.
                        copy(in, out);
                    }
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Reads in 8192-byte chunks and writes only the count returned, so a short last chunk is
        // not padded; neither stream is closed here.
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
