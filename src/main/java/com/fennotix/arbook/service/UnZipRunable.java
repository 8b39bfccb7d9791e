/*
 * Runs one archive extraction as a Runnable: it builds a File from the stored zip path and hands
 * it, the target folder and the callback to ZipParse.upZipFile. Failures are reported through the
 * same callback, with max 0, a negative code in the progress slot and the text "null" as the name.
 */
package com.fennotix.arbook.service;

import android.content.Context;

import com.fennotix.arbook.Utils.UnzipCallBack;
import com.fennotix.arbook.Utils.ZipParse;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;

public class UnZipRunable implements Runnable {
    private Context context;
    private UnzipCallBack callBack;
    private String zip_path;
    private String unzip_path;
    public UnZipRunable(Context context, String zip_path, String unzip_path, UnzipCallBack callBack) {
        this.context = context;
        this.zip_path = zip_path;
        this.unzip_path = unzip_path;
        this.callBack = callBack;
    }

    /**
     * ZipException extends IOException, so it has to be caught first, or the compiler rejects the
     * second catch as unreachable.
     */
    @Override
    public void run() {
        try {
            File zipfile=new File(zip_path);
            ZipParse.upZipFile(zipfile,unzip_path,callBack);
        } catch (ZipException e) {
            e.printStackTrace();
            // Reusing the callback with a negative progress value lets a single listener handle
            // both progress and errors.
            callBack.run(0,UnZipService.UNZIP_ERROR_ZIPEXCEPTION,"null");
        } catch (IOException e) {
            e.printStackTrace();
            callBack.run(0,UnZipService.UNZIP_ERROR_IOEXCEPTION,"null");
        }
    }
}
