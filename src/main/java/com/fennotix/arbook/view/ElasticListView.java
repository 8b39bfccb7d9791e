/*
 * ListView that, while exactly lock_size (3) child views are attached, swallows drag moves larger
 * than the system touch slop, so super never sees them and the list does not scroll. At any other
 * child count, touches go straight to ListView.
 */
package com.fennotix.arbook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class ElasticListView extends ListView {
    private String tag= ElasticListView.class.getSimpleName();
    private float y;
    private int lock_size=3;
    private float mTouchSlop;

    public ElasticListView(Context context) {
        super(context);
        Log.e(tag,"1");
        mTouchSlop= ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ElasticListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.e(tag,"2");
        mTouchSlop= ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ElasticListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.e(tag,"3");
        mTouchSlop= ViewConfiguration.get(context).getScaledTouchSlop();
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.e(tag,getChildCount()+"");
        // getChildCount counts the attached row views, not the adapter items.
        if (getChildCount() == lock_size){
            switch (ev.getAction()){
                case MotionEvent.ACTION_DOWN:
                    // The press position is stored and the down event still passes to super, so
                    // taps and clicks keep working.
                    y = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float now_y = ev.getY();
                    float distance = Math.abs(now_y - y);

                    // Example: with slop 16 and a down at y=100, a move to y=120 gives 20 >= 16
                    // and is consumed. A move to y=110 passes to super.
                    if (distance >= mTouchSlop){
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
