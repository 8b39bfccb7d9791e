/*
 * Lists bookshelf rows, each a HorizontalListView driven by a new BookrackGvAdapter for that row
 * index over the same shared task list. It registers itself as every row's delete listener, so
 * removing a book in any row redraws the whole list and shifts later books forward.
 */
package com.fennotix.arbook.adapter.bookrack;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tools.httputils.download.download.DownloadInfo;
import com.tools.httputils.download.download.DownloadManager;
import com.fennotix.arbook.R;
import com.fennotix.arbook.config.ScreenManager;
import com.fennotix.arbook.db.dao.BookDao;
import com.fennotix.arbook.widget.HorizontalListView;

import java.util.List;

/**
 * 由于gridview被嵌套在listview中，所以，在listview中为它设置水平适配器
 */
public class BookrackLvAdapter extends BaseAdapter implements BookrackGvAdapter.onDeleteListener {

    private Context context;
    private DownloadManager downloadManager;
    private LayoutInflater inflater;
    private List<DownloadInfo> allTask;
    /**
     * Books per row; it must equal the size in BookrackGvAdapter so the row count and the row
     * windows agree.
     */
    private final int size = 3;
    private BookDao dao;
    private ScreenManager smg;
    private String user_id;

    public BookrackLvAdapter(Context context, DownloadManager downloadManager, List<DownloadInfo> allTask, BookDao dao, String user_id) {
        this.context = context;
        this.downloadManager = downloadManager;
        this.allTask = allTask;
        smg = new ScreenManager(context);
        this.user_id = user_id;
        this.dao = dao;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        int i;
        // The row count is the task count divided by three, rounded up, with at least three rows:
        // 0 or 7 tasks give 3 rows, and 10 give 4.
        if (allTask.size() % size == 0) {
            i = allTask.size() / size;
        } else {
            i = allTask.size() / size + 1;
        }
        return i < size ? size : i;
    }

    @Override
    public List<DownloadInfo> getItem(int position) {
        // Rows carry no item object; getView passes only the position on, as the row adapter's
        // page.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bookrack_lv_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A new row adapter is made on each bind, so a recycled row picks up the index of the
        // position it now shows.
        BookrackGvAdapter adapter = new BookrackGvAdapter(context, downloadManager, allTask,  dao, position, user_id);
        adapter.setOnDeleteListener(this);
        holder.lv_gv.setAdapter(adapter);
        return convertView;
    }

    private class ViewHolder {

        private HorizontalListView lv_gv;
        private ImageView imv_table;

        public ViewHolder(View convertView) {
            imv_table = (ImageView) convertView.findViewById(R.id.imv_table);
            lv_gv = (HorizontalListView) convertView.findViewById(R.id.lv_gv);
            setSceenManage();
        }

        private void setSceenManage() {
            smg.RelativeLayoutParams(imv_table, 703, 147, 160, 0, 0, 0);
            smg.RelativeLayoutParams(lv_gv, 624, 149, 65, 0, 0, 0);
        }
    }

    @Override
    public void onDelete() {
        // Rebinding all rows recomputes each row's window after a removal from the shared list.
        notifyDataSetChanged();
    }
}
