/*
 * Full-screen popup that lists PathBean entries with a checked or unchecked icon, a title and two
 * buttons. Callers chain setList and the two listener setters, then call show. show inflates the
 * layout, sizes it through ScreenManager, displays it at the top of the parent and wires the
 * clicks. Button and row clicks are forwarded only to listeners that are set.
 */
package com.fennotix.arbook.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennotix.arbook.Bean.login.PathBean;
import com.fennotix.arbook.R;
import com.fennotix.arbook.config.ScreenManager;

import java.util.ArrayList;
import java.util.List;

public class SelectPopWindow extends PopupWindow implements View.OnClickListener,AdapterView.OnItemClickListener {

    private View view;
    private ListView lv;
    private List<PathBean> list=new ArrayList<>();
    private Context context;
    private PopItemClickListener popItemClickListener;
    private PopButtonClickListener popButtonClickListener;
    /**
     * Replaced by a new adapter in each show call. Before show, notifyDataSetChanged affects only
     * this unattached instance.
     */
    private pAdapter adapter=new pAdapter();
    private LinearLayout ll_pop;
    private ScreenManager smg;
    /**
     * The same 100 sets the title bar height, the button bar height and the row height. The body
     * gets 4 times it, 400, next to 575.
     */
    private int  sub_height=100;
    private int  margin=45;

    private RelativeLayout rl_title;
    private TextView tv_pop_title_text;
    private LinearLayout ll_button_group;
    private Button btn_left;
    private Button btn_right;

    public SelectPopWindow(Context context) {
        super(context);
        this.context=context;
        smg=new ScreenManager(context);
    }

    public SelectPopWindow setPopButtonClickListener(PopButtonClickListener popButtonClickListener) {
        this.popButtonClickListener = popButtonClickListener;
        return this;
    }

    public SelectPopWindow setPopItemClickListener(PopItemClickListener popItemClickListener) {
        this.popItemClickListener = popItemClickListener;
        return this;
    }

    public void show(Context context,View parent){
         // Each call inflates a fresh view and adapter, so the view fields always refer to the
         // latest popup.
         view = LayoutInflater.from(context).inflate(R.layout.select_sdpath, null);
        view.startAnimation(AnimationUtils.loadAnimation(context,R.anim.fade_ins));
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(null);
        setFocusable(true);
        setOutsideTouchable(false);
        lv = (ListView) view.findViewById(R.id.lv_pop);
        adapter = new pAdapter();
        lv.setAdapter(adapter);
        // Visibility is decided only here: if the list is empty at show time, it stays hidden even
        // after later data and notifyDataSetChanged.
        if (list.size()>0){
            lv.setVisibility(View.VISIBLE);
        }else{
            lv.setVisibility(View.GONE);

        }
        ll_pop = (LinearLayout) view.findViewById(R.id.ll_pop);
        rl_title = (RelativeLayout) view.findViewById(R.id.rl_pop_title);
        tv_pop_title_text = (TextView) view.findViewById(R.id.tv_pop_title_text);
        ll_button_group = (LinearLayout) view.findViewById(R.id.ll_button_group);
        btn_left = (Button) view.findViewById(R.id.btn_pop_left);
        btn_right = (Button) view.findViewById(R.id.btn_pop_right);
        smg.RelativeLayoutParams(ll_pop, 575, sub_height*4, 0, 0, 0, 0);
        smg.LinearLayoutParams(rl_title,0,sub_height,0,0,0,0);
        smg.LinearLayoutParams(ll_button_group,0,sub_height,0,0,0,0);
        // The title gets margin+10, that is 55, in ScreenManager's layout call.
        smg.RelativeLayoutParams(tv_pop_title_text,0,0,0,margin+10,0,0);
        setContentView(view);
        showAtLocation(parent, Gravity.TOP,0,0);
        update();
        // Listeners are attached after the popup is shown, on the newly inflated views.
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        lv.setOnItemClickListener(this);
    }

    /**
     * Keeps the caller's list itself, so later edits to it show after notifyDataSetChanged.
     */
    public SelectPopWindow setList(List<PathBean> list) {
        this.list = list;
        return this;
    }

    public void notifyDataSetChanged(){
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (popButtonClickListener!=null){
            // Dispatches by view id. Clicks arrive only while a button listener is set.
            switch (v.getId()){
                case R.id.btn_pop_left:
                    popButtonClickListener.OnLeftClickListener(v);
                    break;
                case R.id.btn_pop_right:
                    popButtonClickListener.OnRightClickListener(v);
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (popItemClickListener!=null){
            popItemClickListener.onItemClick(parent,view,position,id);
        }
    }

    class pAdapter extends BaseAdapter {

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
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PathBean pathBean = list.get(position);
            // A new row is inflated only when none is recycled. Its ViewHolder is kept in the view
            // tag.
            if (convertView==null){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_select_path, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            ViewHolder holder= (ViewHolder) convertView.getTag();
                holder.tv.setText(pathBean.getName());
                // The icon is reset on every bind, so a recycled row never keeps the previous
                // item's checked look.
                if (pathBean.isChecked()) {
                    holder.imv.setBackgroundResource(R.mipmap.bt_1_xuanzhong);
                } else {
                    holder.imv.setBackgroundResource(R.mipmap.bt_1);
                }
            return convertView;
        }
        class ViewHolder{
            private RelativeLayout rl_pop_item;
             private TextView tv;
             private ImageView imv;
            public ViewHolder(View convertView) {
                rl_pop_item = (RelativeLayout) convertView.findViewById(R.id.rl_pop_item);
                tv = (TextView) convertView.findViewById(R.id.tv_item_select);
                imv = (ImageView) convertView.findViewById(R.id.imv_pop_item);
                // Runs once per inflated row. Recycled rows keep their first sizing.
                fitScreen();
            }
            private void fitScreen(){
                smg.RelativeLayoutParams(rl_pop_item,0,sub_height,0,0,0,0);
                // The icon is sized 45 by 45, with margin (45) as one of ScreenManager's margin
                // arguments.
                smg.RelativeLayoutParams(imv,45,45,0,0,margin,0);
                smg.RelativeLayoutParams(tv,0,0,0,margin,0,0);
            }
        }
    }
      public interface  PopItemClickListener {
           void onItemClick(AdapterView<?> parent, View view, int position, long id);
      }

    public interface PopButtonClickListener{
        void OnLeftClickListener(View view);
        void OnRightClickListener(View view);
    }

}
