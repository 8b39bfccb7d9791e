/*
 * Binds one shelf row of at most three books, shown as a window of the shared download task list
 * that starts at index page * size. Each cell gets its cover from BookDao by download URL, and a
 * mask, button icon and progress bar chosen from the task's state. Each cell also gets a fresh
 * MyDownloadListener that carries the ViewHolder, so progress callbacks redraw that cell. The
 * button starts, pauses or restarts the task through DownloadManager, asking first when not on
 * wifi. Tapping a state-4 cell opens the AR screen, unzipping through UnZipService first unless
 * the book is marked unzipped. A long press deletes the book after confirmation and reports it
 * through onDeleteListener.
 */
package com.fennotix.arbook.adapter.bookrack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tools.httputils.download.download.DownloadInfo;
import com.tools.httputils.download.download.DownloadManager;
import com.tools.httputils.download.listener.DownloadListener;
import com.fennotix.arbook.Bean.bookrack.BookBean;
import com.fennotix.arbook.R;
import com.fennotix.arbook.activity.ar.MainActivity;
import com.fennotix.arbook.config.Config;
import com.fennotix.arbook.config.ScreenManager;
import com.fennotix.arbook.db.dao.BookDao;
import com.fennotix.arbook.service.UnZipService;

import java.io.File;
import java.util.List;

/**
 * 书架中的图书信息适配器，用于显示书架中图书
 */
public class BookrackGvAdapter extends BaseAdapter {

    private Context context;
    private DownloadManager downloadManager;// 下载管理器
    private LayoutInflater inflater;
    private BookDao dao;

    private String tag = BookrackGvAdapter.class.getSimpleName();

    /**
     * The same list object is held by BookrackLvAdapter and by every row adapter it creates, so a
     * removal here shifts the books in all rows.
     */
    private List<DownloadInfo> allTask;
    /**
     * Row index passed in from BookrackLvAdapter; this row covers list indices page * 3 to page *
     * 3 + 2.
     */
    private int page;
    /**
     * Books per row; it has to match the size in BookrackLvAdapter, whose row count assumes three
     * per row.
     */
    private final int size = 3;
    private ScreenManager smg;

    public BookrackGvAdapter(Context context, DownloadManager downloadManager, List<DownloadInfo> allTask, BookDao dao, int page, String user_id) {
        this.context = context;
        this.downloadManager = downloadManager;
        this.allTask = allTask;
        this.page = page;
        smg = new ScreenManager(context);
        this.dao = dao;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The count is three, or whatever is left when fewer than three remain. With 7 tasks: row
        // 0 gives 3; row 1 has 7 - 3 = 4 left, which is not below 3, so it also gives 3; row 2
        // gives 7 - 6 = 1.
        return allTask.size() - page * size < size ? allTask.size() - page * size : size;
    }

    @Override
    public DownloadInfo getItem(int position) {
        // Position is local to the row: row 2, position 0 maps to list index 6.
        return allTask.get(page * size + position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the task's index in the whole list, not its position within the row.
        return page * size + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DownloadInfo downloadInfo = getItem(position);
        // 缓存的
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bookrack_gv_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 使用数据
        holder.refresh(downloadInfo);

        // The cover is looked up by download URL; when the dao has no bean for it, no image load
        // is started for this cell.
        BookBean bookBean = dao.getBean(downloadInfo.getUrl());
        if (bookBean != null) {
            String face_url = bookBean.getFace_url();
            Glide.with(context).load(face_url).into(holder.imv_book_face);
        }

        // 为控件设置监听
        holder.btn_anniu.setOnClickListener(holder);
        holder.rl_book_mengban.setOnClickListener(holder);
        holder.rl_book_mengban.setOnLongClickListener(holder);


        // A new listener replaces the task's previous one on every bind. Its user tag is the
        // holder now showing this task, so progress is drawn into the current cell.
        MyDownloadListener downloadListener = new MyDownloadListener();
        downloadListener.setUserTag(holder); //设置holder，用于更新进度
        downloadInfo.setListener(downloadListener);

        return convertView;
    }

    private class ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private RelativeLayout rl_book_mengban;
        private ImageView imv_book_face;
        private RelativeLayout rl_mohu;
        private RelativeLayout rl_book_download;
        private Button btn_anniu;
        private ProgressBar pb;

        /**
         * Set by refresh(DownloadInfo) on each bind; the no-argument refresh and the click
         * handlers all act on this task.
         */
        private DownloadInfo downloadInfo;

        public ViewHolder(View convertView) {
            rl_book_mengban = (RelativeLayout) convertView.findViewById(R.id.rl_book_mengban);
            imv_book_face = (ImageView) convertView.findViewById(R.id.imv_book_face);
            rl_mohu = (RelativeLayout) convertView.findViewById(R.id.rl_mohu);
            rl_book_download = (RelativeLayout) convertView.findViewById(R.id.rl_book_downloadinfo);
            btn_anniu = (Button) convertView.findViewById(R.id.btn_download_state);
            pb = (ProgressBar) convertView.findViewById(R.id.progressBar_download);

            setSceenManage();
        }

        // 屏幕适配
        private void setSceenManage() {

            smg.RelativeLayoutParams(rl_book_mengban, 208, 149, 0, 0, 0, 0);
            rl_book_mengban.setPadding(smg.changeHorizontal(14), 0, smg.changeHorizontal(14), 0);

            smg.RelativeLayoutParams(btn_anniu, 31, 41, 0, 0, 0, 0);
            smg.RelativeLayoutParams(pb, 0, 14, 0, 0, 0, 0);

        }

        public void refresh(DownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
            refresh();
        }

        // 根据下载状态切换蒙版和按钮图标，并更新进度
        private void refresh() {
            // States 0, 1, 3 and 5 show the panel, mask and start icon. State 2 shows them with
            // the pause icon, and state 4 hides the panel and mask. Any other value leaves the
            // views as they were.
            if (downloadInfo.getState() == 0) {
                rl_book_download.setVisibility(View.VISIBLE);
                rl_mohu.setVisibility(View.VISIBLE);
                btn_anniu.setBackgroundResource(R.mipmap.kaishi_img_2x);
            } else if (downloadInfo.getState() == 3) {
                rl_book_download.setVisibility(View.VISIBLE);
                rl_mohu.setVisibility(View.VISIBLE);
                btn_anniu.setBackgroundResource(R.mipmap.kaishi_img_2x);
            } else if (downloadInfo.getState() == 5) {
                rl_book_download.setVisibility(View.VISIBLE);
                rl_mohu.setVisibility(View.VISIBLE);
                btn_anniu.setBackgroundResource(R.mipmap.kaishi_img_2x);
            } else if (downloadInfo.getState() == 1) {
                rl_book_download.setVisibility(View.VISIBLE);
                rl_mohu.setVisibility(View.VISIBLE);
                btn_anniu.setBackgroundResource(R.mipmap.kaishi_img_2x);
            } else if (downloadInfo.getState() == 4) {
                rl_book_download.setVisibility(View.GONE);
                rl_mohu.setVisibility(View.GONE);
            } else if (downloadInfo.getState() == 2) {
                rl_book_download.setVisibility(View.VISIBLE);
                rl_mohu.setVisibility(View.VISIBLE);
                btn_anniu.setBackgroundResource(R.mipmap.zanting_img_2x);
            }
            // The bar's max and progress come from the task's total and downloaded lengths, both
            // cast to int.
            pb.setMax((int) downloadInfo.getTotalLength());
            pb.setProgress((int) downloadInfo.getDownloadLength());
        }

        @Override
        public void onClick(View v) {
            if (btn_anniu == v) {
                // States 0 and 3 add the task, 2 pauses it and 5 restarts it; any other state does
                // nothing before the redraw.
                switch (downloadInfo.getState()) {
                    case 0:
                    case 3:
                        // 判断是否wifi状态，是，直接下载，否，弹窗提示
                        if (!Config.isWifi(context)) {
                            AlertDialog dialog_a = new AlertDialog.Builder(context).setTitle("AR书架").setMessage("当前不是wifi，确定下载？")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The task's own listener is passed back in; that is
                                            // the MyDownloadListener set in getView, so progress
                                            // still reaches this holder.
                                            downloadManager.addTask(downloadInfo.getUrl(), downloadInfo.getListener());
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    }).create();
                            dialog_a.show();
                        } else {
                            downloadManager.addTask(downloadInfo.getUrl(), downloadInfo.getListener());
                        }
                        break;
                    case 2:
                        downloadManager.pauseTask(downloadInfo.getUrl());
                        break;
                    case 5:
                        // 判断是否wifi状态，是，直接下载，否，弹窗提示
                        if (!Config.isWifi(context)) {
                            // 先停止任务
                            downloadManager.stopTask(downloadInfo.getUrl());
                            // The task was stopped just above, so choosing cancel leaves it
                            // stopped instead of running off wifi.
                            AlertDialog dialog = new AlertDialog.Builder(context).setTitle("AR书架").setMessage("当前不是wifi，确定下载？")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            downloadManager.restartTask(downloadInfo.getUrl());
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    }).create();
                            dialog.show();
                        } else {
                            downloadManager.restartTask(downloadInfo.getUrl());
                        }
                        break;
                    default:
                        break;
                }
                // Redraws right after the call, from whatever state the task reports at that
                // moment.
                refresh();
            } else if (v == rl_book_mengban) {
                // 判断状态
                switch (downloadInfo.getState()) {
                    // Only state 4 reacts to a tap on the cover area; every other state ignores
                    // it.
                    case 4:
                        //  解压文件
                        String down_url = downloadInfo.getUrl();
                        BookBean bean = dao.getBean(down_url);
                        // The bean must exist for this URL; its state and parent path decide
                        // whether to unzip and where the AR screen looks.
                        String state = bean.getState();

                        String zip_path = downloadInfo.getTargetPath();
                        String parentpath = bean.getParentPath();

                        String file_name = downloadInfo.getFileName();
                        // Strips the last extension to get the resource folder name, e.g.
                        // "book.zip" gives "book"; the file name must contain a dot for this
                        // substring to work.
                        String subdir = file_name.substring(0, file_name.lastIndexOf("."));

                        File zip_file = new File(zip_path);
                        File zip_dir = new File(zip_file.getParent());
                        // The unzip target is two levels above the zip: for /a/b/c/book.zip,
                        // zip_dir is /a/b/c and unzip_path is /a/b.
                        String unzip_path = zip_dir.getParent();

                        // 如果解压缩过，不用再解压了
                        if (TextUtils.equals(state, "success")) {
                            toARActivity(parentpath, subdir);
                        } else {
                            // 启动解压缩服务
                            Intent intent = new Intent(context, UnZipService.class);
                            intent.putExtra("down_url", down_url);
                            intent.putExtra("file_path", zip_path);
                            intent.putExtra("file_name", subdir);
                            intent.putExtra("parent", parentpath);
                            intent.putExtra("unzip_path", unzip_path);
                            context.startService(intent);
                            // 安装成功后打开AR界面
                            IntentFilter filter = new IntentFilter(UnZipService.UNZIP_SUCCESS);
                            filter.addAction(UnZipService.UNZIP_ERROR);
                            // The receiver unregisters itself on the first success or error
                            // broadcast it gets, and opens the AR screen only on success.
                            context.registerReceiver(new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context c, Intent i) {
                                    context.unregisterReceiver(this);
                                    if (TextUtils.equals(i.getAction(), UnZipService.UNZIP_SUCCESS))
                                        toARActivity(parentpath, subdir);
                                }
                            }, filter);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            AlertDialog dialog = new AlertDialog.Builder(context).setTitle("AR书架").setMessage("确定删除该图书？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The book's files and task are handled first. The task then leaves
                            // the shared list, and the notify lets BookrackLvAdapter recount rows
                            // and rebind every row against the shortened list.
                            deleteBook(downloadInfo);
                            // 集合中同时删除
                            allTask.remove(downloadInfo);
                            notifyDelete();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).create();
            dialog.show();
            // Returning true consumes the long press, so the click listener does not also run.
            return true;
        }

        // 如果gv删除了，让lv也删除此条
        public void notifyDelete() {
            // With no listener set, the deletion is not reported and the rows are not redrawn.
            if (onDeleteListener != null) {
                onDeleteListener.onDelete();
            }
        }
    }


    /**
     * Progress redraws the holder kept as the user tag. Finish shows a toast with the target path,
     * and an error shows its message only when one is given.
     */
    public class MyDownloadListener extends DownloadListener {

        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            if (getUserTag() != null) {
                ViewHolder holder = (ViewHolder) getUserTag();
                // Redraws from the holder's bound task, not from the callback's argument.
                holder.refresh(); // 只需要刷新就行
            }
        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            Toast.makeText(context, "下载完成:" + downloadInfo.getTargetPath() + ",点击安装", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
            if (errorMsg != null) {
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Pauses the task first. It then deletes the book's unpacked files and removes the download
     * task only when getUserhasBook reports no user holding the bean; otherwise the task is just
     * paused.
     */
    private void deleteBook(DownloadInfo downloadInfo) {
        // 停止下载
        downloadManager.pauseTask(downloadInfo.getUrl());
        // 数据库中的数据
        BookBean bean = dao.getBean(downloadInfo.getUrl());
        // 如果没有人持有此图书,删除本地的zip解压之后的文件
        if (!dao.getUserhasBook(bean)) {
            // 删除所有文件
            String sdpath = bean.getSdcard_path();
            // A null or empty path skips file deletion, but the download task is still removed.
            if (sdpath != null && !TextUtils.equals(sdpath, "")) {
                File file = new File(sdpath);
                Config.deleteFile(file);
            }

            //删除下载任务
            downloadManager.removeTask(downloadInfo.getUrl());
        }
    }

    // 监听gridview中item删除的时候
    public void setOnDeleteListener(onDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    private onDeleteListener onDeleteListener;

    public interface onDeleteListener {
        void onDelete();
    }

    /**
     * Starts the AR activity with the resource folder name and the book's parent path as extras.
     */
    private void toARActivity(String parentpath, String path) {
        // 跳转AR界面
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("resource_name", path);
        intent.putExtra("sdpath", parentpath);
        context.startActivity(intent);
    }
}
