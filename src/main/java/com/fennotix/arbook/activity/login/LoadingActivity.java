/*
 * Splash screen that fades the loading layout in over DELAY milliseconds and then opens the next
 * screen. onCreate starts the fade and a worker thread. The thread (run) checks the inherited
 * user_id and posts a delayed message to handler. On the main thread, handler opens
 * BookrackActivity or LoginActivity and finishes this screen. onDestroy drops any message still
 * pending, so leaving early opens neither screen.
 */
package com.fennotix.arbook.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.RelativeLayout;

import com.fennotix.arbook.R;
import com.fennotix.arbook.activity.BaseActivity;
import com.fennotix.arbook.activity.bookrack.BookrackActivity;

public class LoadingActivity extends BaseActivity implements Runnable{

    private RelativeLayout rl_loading;


    /**
     * Message codes for handler; they only need to differ from each other.
     */
    private final int LOGIN = 0x112;
    private final int LOAD_OK = 0x113;
    /**
     * Milliseconds, used both as the fade length and as the delay before leaving, so the switch
     * happens as the fade ends.
     */
    private final int DELAY = 1500;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        rl_loading = (RelativeLayout)findViewById(R.id.rl_loading);
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(DELAY);
        animationSet.addAnimation(alphaAnimation);
        rl_loading.startAnimation(animationSet);



        activity = LoadingActivity.this;

        // Runs run() on a worker thread; the handler below still handles its messages on the main
        // thread.
        new Thread(this).start();

    }

    @Override
    public void run() {
        // TextUtils.equals returns false when user_id is null, so a null id goes to the bookrack
        // just like a non-empty one; only an exactly empty string goes to login.
        if(!TextUtils.equals(user_id, "")){
                   handler.sendEmptyMessageDelayed(LOAD_OK,DELAY);
        }else{
                    handler.sendEmptyMessageDelayed(LOGIN,DELAY);
        }
    }

    /**
     * Created during construction on the main thread, so it is bound to the main looper and may
     * start activities even though run() posts from the worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN:
                    Intent intent_login = new Intent(activity,LoginActivity.class);
                    startActivity(intent_login);
                    finish();
                    break;
                case LOAD_OK:
                    Intent intent_ok = new Intent(activity,BookrackActivity.class);
                    startActivity(intent_ok);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending LOGIN or LOAD_OK message, so closing the splash within the 1500 ms
        // does not start another screen from a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }
}
