/*
 * Feeds a vertical list whose rows are horizontal RecyclerViews, one per SearchPackage. Each row
 * shows that package's beans through a SearchRcvAdapter built for the row position. Recycled rows
 * keep their layout manager and get a new inner adapter on every getView call.
 */
package com.fennotix.arbook.adapter.market;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fennotix.arbook.Bean.market.SearchPackage;
import com.fennotix.arbook.R;

import java.util.List;

/**
 * 热门标签列表，每行是一个横向的 RecyclerView，显示一个 SearchPackage 里的标签
 */
public class SearchLvRcvAdapter extends BaseAdapter {
    private Context context;
    private List<SearchPackage> list;
    private LayoutInflater inflater;

    public SearchLvRcvAdapter(Context context, List<SearchPackage> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row layout's root must be a RecyclerView because it is cast directly; the
            // horizontal layout manager is set only once, when the row is created.
            convertView = inflater.inflate(R.layout.item_searchlv_rcv, parent, false);
            ((RecyclerView) convertView).setLayoutManager(
                    new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }
        // 行号决定第一行的第一个位置显示“热搜”
        ((RecyclerView) convertView).setAdapter(new SearchRcvAdapter(context, list.get(position).list, position));
        return convertView;
    }
}
