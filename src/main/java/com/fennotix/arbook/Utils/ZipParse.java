/*
 * Extracts every entry of a zip archive under a target folder and reports progress after each
 * entry through a callback. Directories are created, files are copied in 8 KB chunks, and the
 * archive is closed in a finally block even when an entry fails.
 */
package com.fennotix.arbook.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipParse {
    /**
     * 解压 zipFile 的全部条目到 folderPath 下，每解压一条回调一次，最后一次 progress == max
     */
    public static void upZipFile(File zipFile, String folderPath, UnzipCallBack callBack) throws ZipException, IOException {
        ZipFile zf = new ZipFile(zipFile);
        try {
            // size counts every entry, directories included, so there is one callback per entry:
            // for example, 3 files and 1 folder give four calls, ending at 4 of 4.
            int max = zf.size();
            int progress = 0;
            for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                File desFile = new File(folderPath, entry.getName());
                if (entry.isDirectory()) {
                    desFile.mkdirs();
                } else {
                    // Creates any missing parent folders first, because an archive may list a file
                    // before its directory or have no directory entry at all.
                    desFile.getParentFile().mkdirs();
                    InputStream in = new BufferedInputStream(zf.getInputStream(entry));
                    OutputStream out = new FileOutputStream(desFile);
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        // read returns -1 at the end of the stream, which ends the loop.
                        while ((len = in.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                }
                progress++;
                // Runs on the thread that called upZipFile, after the entry is fully written, so a
                // callback that updates views must post to the UI thread itself.
                callBack.run(max, progress, entry.getName());
            }
        } finally {
            zf.close();
        }
    }
}
