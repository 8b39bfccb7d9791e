/*
 * Fills a grid with ScBean items, one cell per list entry, showing cover, price and name. getView
 * reuses recycled cells through a ViewHolder kept in the view tag, and each new holder resizes its
 * container and cover once through the adapter's ScreenManager so cells scale with the screen.
 */
package com.fennotix.arbook.adapter.market;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fennotix.arbook.Bean.market.ScBean;
import com.fennotix.arbook.R;
import com.fennotix.arbook.config.Config;
import com.fennotix.arbook.config.ScreenManager;

import java.util.List;

public class MarketGvAdapter extends BaseAdapter {
    private String tag = MarketGvAdapter.class.getSimpleName();
    private Context context;
    private List<ScBean> list;
    private LayoutInflater inflater;
    private ScreenManager smg;

    public MarketGvAdapter(Context context,List<ScBean> list){
        this.context = context;
        this.list = list;
        smg = new ScreenManager(context);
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
        ScBean bean = list.get(position);
        ViewHolder viewHolder=null;
        // A null convertView means there is no cell to recycle: inflate one, look up its child
        // views once and keep the holder in the tag; otherwise reuse the stored holder.
        if(convertView==null){
            convertView = inflater.inflate(R.layout.market_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String face_url = bean.getImage();
        // With a null image the Glide load is skipped and a recycled cell's earlier cover cleared.
        if(face_url!=null){
            Glide.with(context)
                    .load(Config.GetRelPhotoUrl(face_url))
                    .into(viewHolder.imv_book);
        }else{
            Glide.clear(viewHolder.imv_book);
        }

        viewHolder.tv_sc_price.setText(bean.getPrice());
        viewHolder.tv_sc_name.setText(bean.getName());

        return convertView;
    }

    /**
     * Inner rather than static so it can reach the adapter's ScreenManager; sizing runs only when
     * a cell is first inflated, not on each rebind.
     */
    private class ViewHolder{
        ImageView imv_book;
        TextView tv_sc_price;
        TextView tv_sc_name;
        RelativeLayout rl_market_all;
        ViewHolder(View convertView){
            rl_market_all = (RelativeLayout) convertView.findViewById(R.id.rl_market_all);//容器
            imv_book = (ImageView) convertView.findViewById(R.id.imv_book);
            tv_sc_price = (TextView) convertView.findViewById(R.id.tv_sc_price);//价格
            tv_sc_name = (TextView) convertView.findViewById(R.id.tv_sc_name);//书名
            setSceenManage();
        }
        private void setSceenManage() {
            // Sizes are in units of a 720x1280 design and scale by ScreenManager's zoom rate; a
            // zero height leaves the container's height as inflated. On a 1080x1920 screen the
            // rate is 1.5, so 326 becomes 489 px and the cover's 345 becomes 517 px after
            // truncation.
            smg.RelativeLayoutParams(rl_market_all,326,0f,0f,0f,0f,0f);
            smg.RelativeLayoutParams(imv_book,326,345,0f,0f,0f,0f);
        }
    }
}
