/*
 * Wraps each subclass screen in a shared title bar: onCreate installs activity_title, and
 * setContentView is redirected so subclass layouts go into the fl_content frame below the bar. The
 * left button calls onBackward, which finishes; the right button calls onForward, which does
 * nothing unless overridden. Every touch is also fed to a GestureDetector that turns horizontal
 * flings into onLeftScroll or onRightScroll.
 */
package com.fennotix.arbook.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennotix.arbook.R;

/**
 * 带标题栏的界面：左右两个按钮和标题，子类的布局放在标题栏下面；横向滑动回调 onLeftScroll / onRightScroll
 */
public class TitleActivity extends BaseActivity {
    private TextView mTitleTextView;
    private Button mBackwardButton;
    private Button mForwardButton;
    private FrameLayout mContentLayout;
    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls super directly because this class's own setContentView needs mContentLayout, which
        // is still null here; subclasses must call setContentView only after super.onCreate.
        super.setContentView(R.layout.activity_title);
        mTitleTextView = (TextView) findViewById(R.id.tv_title);
        mBackwardButton = (Button) findViewById(R.id.btn_backward);
        mForwardButton = (Button) findViewById(R.id.btn_forward);
        mContentLayout = (FrameLayout) findViewById(R.id.fl_content);
        mBackwardButton.setOnClickListener(this);
        mForwardButton.setOnClickListener(this);
        smg.LinearLayoutParams(findViewById(R.id.rl_title), 0, 100, 0, 0, 0, 0);
        smg.RelativeLayoutParams(mBackwardButton, 0, 0, 0, 30, 0, 0);
        smg.RelativeLayoutParams(mForwardButton, 0, 0, 0, 0, 30, 0);
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling is ignored when e1 is null, when vertical speed is at least horizontal
                // speed, or when the drag is shorter than changeHorizontal(100). For example,
                // velocityX -1500 and velocityY 300 over a long enough drag call onLeftScroll.
                if (e1 == null || Math.abs(velocityX) <= Math.abs(velocityY)
                        || Math.abs(e2.getX() - e1.getX()) < smg.changeHorizontal(100)) {
                    return false;
                }
                if (velocityX < 0) {
                    onLeftScroll();
                } else {
                    onRightScroll();
                }
                return true;
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        // Replaces earlier content, so a second call leaves only the new layout; the title bar
        // stays.
        mContentLayout.removeAllViews();
        getLayoutInflater().inflate(layoutResID, mContentLayout);
    }

    @Override
    public void setContentView(View view) {
        mContentLayout.removeAllViews();
        mContentLayout.addView(view);
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    /** 左边的返回按钮 */
    protected void showBackwardView(boolean show) {
        // INVISIBLE keeps the button's space, so the title does not shift when the button is
        // hidden.
        mBackwardButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /** 左边按钮换成图片，宽高为设计尺寸 */
    protected void showBackwardView(int backwardResid, boolean show, int width, int height) {
        // Clears the text so that only the background image shows.
        mBackwardButton.setText("");
        mBackwardButton.setBackgroundResource(backwardResid);
        smg.RelativeLayoutParams(mBackwardButton, width, height, 0, 0, 0, 0);
        showBackwardView(show);
    }

    /** 右边按钮显示图片 */
    protected void showForwardViewImg(int forwardResId, boolean show, int width, int height) {
        mForwardButton.setText("");
        mForwardButton.setBackgroundResource(forwardResId);
        smg.RelativeLayoutParams(mForwardButton, width, height, 0, 0, 0, 0);
        mForwardButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /** 右边按钮显示文字 */
    protected void showForwardViewText(String forwardText, boolean show) {
        mForwardButton.setText(forwardText);
        mForwardButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    protected void onBackward(View backwardView) {
        finish();
    }

    protected void onForward(View forwardView) {
    }

    /** 向左滑动 */
    public void onLeftScroll() {
    }

    /** 向右滑动 */
    public void onRightScroll() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's result is ignored and normal dispatch always follows, so child views
        // still get every touch even when a fling is detected.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        // Compared by identity; clicks on any other view do nothing unless a subclass overrides
        // onClick.
        if (v == mBackwardButton) {
            onBackward(v);
        } else if (v == mForwardButton) {
            onForward(v);
        }
    }
}
