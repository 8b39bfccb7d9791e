/*
 * Feeds a ListView from a list of search records and shows each record's key in one TextView per
 * row. The list is held by reference, so changes the caller makes appear after
 * notifyDataSetChanged.
 */
package com.fennotix.arbook.adapter.market;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennotix.arbook.Bean.market.SearchBean;
import com.fennotix.arbook.R;

import java.util.List;

/**
 * 搜索历史列表，每行一条搜索记录
 */
public class SearchLvAdapter extends BaseAdapter {
    private List<SearchBean> list;
    private LayoutInflater inflater;

    public SearchLvAdapter(Context context, List<SearchBean> list) {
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
        // The position is used as the id, so ids do not stay with their items when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given and inflates the layout only for new rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_searchlv, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_search_key)).setText(list.get(position).getSearch_key());
        return convertView;
    }
}
