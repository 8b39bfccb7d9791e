/*
 * Binds SearchBean keywords into RecyclerView cells and sends a tapped keyword back to the hosting
 * SearchActivity, which is passed a new SearchBean with a fresh timestamp. The parent_position
 * given at construction picks the layout: in the list created with 0, the first cell shows a
 * separate search area in place of its text and gets setHas_bound(false). Holders size their views
 * once, through the adapter's ScreenManager, when they are created.
 */
package com.fennotix.arbook.adapter.market;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennotix.arbook.Bean.market.SearchBean;
import com.fennotix.arbook.R;
import com.fennotix.arbook.Utils.DateUtil;
import com.fennotix.arbook.activity.market.SearchActivity;
import com.fennotix.arbook.config.ScreenManager;
import com.fennotix.arbook.view.RelativeLayoutC;

import java.util.List;

/**
 * Horizontal list of search keywords; tapping any item searches that keyword through
 * SearchActivity.
 */
public class SearchRcvAdapter extends RecyclerView.Adapter<SearchRcvAdapter.ViewHolder> {
    private Context context;
    private List<SearchBean> list;
    private LayoutInflater inflater;
    private int parent_position;
    private ScreenManager smg;

    public SearchRcvAdapter(Context context,List<SearchBean> list,int parent_position){
        this.context = context;
        this.list = list;
        this.parent_position = parent_position;
        smg = new ScreenManager(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_rcv_search,parent,false);
        return new SearchRcvAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.tv_content.setText(list.get(position).getSearch_key());
        // Every branch sets the text visibility, the search area and setHas_bound, so a holder
        // recycled from the first position to another one, or back, never keeps the previous
        // cell's state.
        if(parent_position==0){
                if(position==0){
                    //有第一个控制按钮
                    holder.tv_content.setVisibility(View.INVISIBLE);
                    holder.rl_sousuo_first.setVisibility(View.VISIBLE);
                    holder.rl_content.setHas_bound(false);
                }else {
                    holder.tv_content.setVisibility(View.VISIBLE);
                    holder.rl_sousuo_first.setVisibility(View.INVISIBLE);
                    holder.rl_content.setHas_bound(true);
                }
        }else {
            holder.tv_content.setVisibility(View.VISIBLE);
            holder.rl_sousuo_first.setVisibility(View.INVISIBLE);
            holder.rl_content.setHas_bound(true);
        }

        // A new listener is attached on every bind, replacing the one from the holder's previous
        // position. The cast needs the adapter's context to be a SearchActivity; any other context
        // throws ClassCastException on tap.
        holder.rl_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the list at click time using the bound position, so a list changed without
                // rebinding can open a different keyword or go out of range.
                // 与输入的关键字一样存入搜索历史再打开结果（“热搜”格没有关键字，不搜索）
                ((SearchActivity) context).search(new SearchBean(list.get(position).getSearch_key(),
                        DateUtil.getyyyyMMddHHmmss()), true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        public RelativeLayoutC rl_content;//内容
        public RelativeLayout rl_sousuo_first;//‘搜索’显示区域
        public TextView tv_content;//内容文字
        public ImageView imv_resou;//"火"图标

        public ViewHolder(View itemView) {
            super(itemView);
            this.rl_content = (RelativeLayoutC) itemView.findViewById(R.id.rl_sousuo_neirong);
            this.rl_sousuo_first = (RelativeLayout) itemView.findViewById(R.id.rl_sousuo_first);
            this.tv_content = (TextView) itemView.findViewById(R.id.tv_resou);
            this.imv_resou = (ImageView) itemView.findViewById(R.id.imv_resou);

            fitScreen();
        }

        public void fitScreen() {
            smg.RelativeLayoutParams(rl_sousuo_first,111,56,0f,0f,0f,0f);
            // Width 0 leaves the content area's width as inflated and scales only its height. With
            // a zoom rate of 1.5, the height 56 becomes 84 px, the search area becomes 166 by 84
            // px and the icon 37 by 45 px.
            smg.RelativeLayoutParams(rl_content,0f,56,0f,0f,0f,0f);
            smg.RelativeLayoutParams(imv_resou,25,30,0f,0f,0f,0f);
        }
    }
}
