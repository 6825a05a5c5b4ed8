/*
 * Opens the archive as a stream and writes each entry under the destination, making folders as
 * needed.
 */
package com.torsara.player.hosting.util;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip archives.
 */
public class UnzipUtils {

    /** Unpacks every entry of the zip file into the destination folder, keeping the entry paths. */
    public static void unzip(String zipPath, String destDir) throws Exception {
        File dest = new File(destDir);
        // An existing folder is reused, and existing files in it are overwritten.
        if (!dest.isDirectory() && !dest.mkdirs()) {
            throw new IOException("Cannot create directory " + dest);
        }
        try (InputStream in = new FileInputStream(zipPath); ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entry names are taken as paths relative to the destination.
                File file = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Entries can arrive without their folder entries, so the parent is made here.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // Copies only the current entry: the zip stream reports its end, and the next
                    // call moves on.
                    IOUtils.copy(zip, out);
                }
            }
        }
    }
}
