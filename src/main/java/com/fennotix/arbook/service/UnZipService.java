/*
 * Started service that extracts a downloaded book archive and tracks the book's state in BookDao.
 * onStartCommand reads paths from the intent extras. If the stored state is "primitive" or "fail",
 * it queues an UnZipRunable on a single-thread executor. The callback then runs on that worker
 * thread: it writes "fail" or "success" to the DAO, turns each report into a broadcast, and calls
 * stopSelf when the job ends. The hastask flag lets only one job be queued per service instance.
 */
package com.fennotix.arbook.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.fennotix.arbook.Utils.UnzipCallBack;
import com.fennotix.arbook.config.UserInfoSp;
import com.fennotix.arbook.db.dao.BookDao;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UnZipService extends Service {
    /**
     * Negative codes travel in the callback's progress argument, so they must stay below any
     * progress count.
     */
    public static final int UNZIP_ERROR_ZIPEXCEPTION = -1;
    public static final int UNZIP_ERROR_IOEXCEPTION = -2;
    /**
     * Intent extra keys that callers of this service must use.
     */
    public static  final String DOWN_URL = "down_url";
    public static  final String ZIP_PATH = "file_path";
    public static  final String UNZIP_PATH = "unzip_path";
    public static  final String ZIP_FILE_NAME = "file_name" ;
    public static  final String PARENT = "parent" ;
    /**
     * Broadcast actions. UNZIP_PROGRESS also serves as the extra key for the current count.
     */
    public static final String UNZIP_SUCCESS="unzip_success";
    public static final String UNZIP_PROGRESS="unzip_progress";
    public static final String UNZIP_ERROR="unzip_error";
    public static final String UNZIP_MAX="unzip_max";
    private String tag= UnZipService.class.getSimpleName();
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    private BookDao dao;
    /**
     * Set to true when a job is queued; no shown code sets it back to false. While it is true,
     * later starts only show a toast.
     */
    private boolean hastask=false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(tag,"onCreate");
        UserInfoSp userInfoSp = new UserInfoSp(this);
        String user_id = userInfoSp.get().getUser_id();
        // The DAO is scoped to the user id read at creation, so book states are per user.
        dao = new BookDao(this, user_id);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int i = 0;
        Log.e(tag, "onStartCommand");
        // A null intent reaches here on a sticky restart. Nothing is done then, and 0 is returned.
        if (intent != null) {
            if (hastask) {
                Toast.makeText(this, "正在安装其他资源，请稍候", Toast.LENGTH_SHORT).show();
            } else {
                final String down_url = intent.getStringExtra(DOWN_URL);
                String zip_path = intent.getStringExtra(ZIP_PATH);
                final String unzip_path = intent.getStringExtra(UNZIP_PATH);
                final String zip_file_name = intent.getStringExtra(ZIP_FILE_NAME);
                final String parent = intent.getStringExtra(PARENT);
                String state = dao.getBookState(down_url);
                // Any other state skips the job silently. The default start result is still
                // returned.
                if (TextUtils.equals(state, "primitive") || TextUtils.equals(state, "fail")) {
                    hastask = true;
                    executorService.execute(new UnZipRunable(this, zip_path, unzip_path, new UnzipCallBack() {
                        @Override
                        public void run(int max, int progress, String dirName) {
                            if (progress == UNZIP_ERROR_ZIPEXCEPTION) {
                                dao.setBookState(down_url, "fail");
                                sendBroadcast(UNZIP_ERROR, UNZIP_ERROR_ZIPEXCEPTION, max);
                                stopSelf();
                            } else if (progress == UNZIP_ERROR_IOEXCEPTION) {
                                dao.setBookState(down_url, "fail");
                                sendBroadcast(UNZIP_ERROR, UNZIP_ERROR_IOEXCEPTION, max);
                                stopSelf();

                            } else {
                                sendBroadcast(UNZIP_PROGRESS, progress, max);
                            }
                            // Example: the error call run(0,-1,"null") gives -1 >= 0 false, so
                            // success is not reached. With max 10, a report of 10 sends a progress
                            // broadcast and then a success broadcast.
                            if (progress >= max) {
                                // The stored path is unzip_path joined with the archive name by
                                // "/".
                                dao.setBookState(down_url, parent, unzip_path + "/" + zip_file_name, "success");
                                sendBroadcast(UNZIP_SUCCESS, progress, max);
                                stopSelf();
                            }
                        }
                    }));
                }
                i = super.onStartCommand(intent, flags, startId);
            }
        }
        // Returns 0 (START_STICKY_COMPATIBILITY) when the intent is null or a job is already
        // queued. Otherwise it returns the Service default.
        return i;
    }

    @Override
    public void onDestroy() {
        Log.e(tag, "onDestroy");
        // shutdown refuses new work but lets an already queued extraction keep running.
        executorService.shutdown();
        super.onDestroy();

    }

    /**
     * Only progress broadcasts carry extras: max under UNZIP_MAX and the count under
     * UNZIP_PROGRESS. Success and error broadcasts carry just the action, so the error code and
     * max are dropped.
     */
    private void sendBroadcast(String state, int i, int max) {
        Intent intent = new Intent();
        if (TextUtils.equals(state, UNZIP_PROGRESS)) {
            intent.setAction(UNZIP_PROGRESS);
            intent.putExtra(UNZIP_MAX, max);
            intent.putExtra(UNZIP_PROGRESS, i);
        } else if (TextUtils.equals(state, UNZIP_SUCCESS)) {
            intent.setAction(UNZIP_SUCCESS);
        } else {
            intent.setAction(UNZIP_ERROR);
        }
        sendBroadcast(intent);
    }
}
