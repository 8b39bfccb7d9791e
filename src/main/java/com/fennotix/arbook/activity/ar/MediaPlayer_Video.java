/*
 * Plays one video full screen with its own control bar. The "path" extra goes to the VideoView as
 * a URI when it starts with "http:" and as a file path otherwise. One handler does two jobs: the
 * updateThread runnable refreshes the seek bar and time labels every 200 ms until completion or
 * onDestroy, and message 1 hides the controls two seconds after the last touch-up or buffering
 * end. The button, the DPAD keys and the seek bar all act on mVideoView, which is null once
 * onDestroy releases it, so each of them checks it first.
 */
package com.fennotix.arbook.activity.ar;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennotix.arbook.R;
import com.fennotix.arbook.config.ScreenManager;
import com.fennotix.arbook.view.VideoView;

/**
 * 视频播放
 */
public class MediaPlayer_Video extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener, View.OnClickListener  {
	private final String tag = "MediaPlayer_Video";
	private ImageButton btn_a;// 播放按钮
	private SeekBar seekBar_a;// 进度条
	private TextView tv_total, tv_current, tv_name;
	private RelativeLayout layout_a,rl_bar;
	private VideoView mVideoView;
	/**
	 * Set only when a buffering start pauses a video that was playing, and read at the matching
	 * buffering end.
	 */
	private boolean needResume;
	private String path;
	private int position;
	private ImageView imv_back;
	private LinearLayout  layout_loading;

	private final int NET_VIDEO = 0x112;
	private final int NATIVE_VIDEO = 0x113;
	/**
	 * Chosen in playVideo and read only by onInfo, which treats the two kinds differently.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		path = getIntent().getStringExtra("path");
		position = getIntent().getIntExtra("position", 0);

		rl_bar=(RelativeLayout) findViewById(R.id.rl_bar);
		imv_back = (ImageView) findViewById(R.id.imv_back);
		mVideoView = (VideoView) findViewById(R.id.surface);
		layout_a = (RelativeLayout) findViewById(R.id.layout_player_a);
		layout_loading = (LinearLayout)findViewById(R.id.layout_video_loading);
		tv_total = (TextView) findViewById(R.id.mediacontroller_time_total);
		tv_current = (TextView) findViewById(R.id.mediacontroller_time_current);
		tv_name = (TextView) findViewById(R.id.mediacontroller_file_name);
		seekBar_a = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
		btn_a = (ImageButton) findViewById(R.id.mediacontroller_play_pause);
		btn_a.setOnClickListener(mClickListener);
		seekBar_a.setOnSeekBarChangeListener(barChangeListener);
		 playVideo(path);
		// Schedules the first hide, so the controls shown at launch disappear after two seconds
		// unless touched.
		endGesture();
		imv_back.setOnClickListener(this);
		fitScreen();
	}

	/**
	 * 屏幕自适应
	 */
	private void fitScreen() {
		ScreenManager smg = new ScreenManager(this);
		smg.RelativeLayoutParams(rl_bar, 0, 76f, 0, 0, 0, 0);
		smg.RelativeLayoutParams(imv_back, 53f, 53f, 0, 30, 0, 0);
		smg.RelativeLayoutParams(layout_a, 0, 100, 0, 0, 0, 0);
		
		RelativeLayout rl_jingdu_bg=(RelativeLayout)findViewById(R.id.rl_jingdu_bg);
		smg.RelativeLayoutParams(rl_jingdu_bg, 0, 50, 50, 0, 0, 0);
		RelativeLayout rl_jingdu=(RelativeLayout)findViewById(R.id.rl_jingdu);
		smg.RelativeLayoutParams(rl_jingdu, 0, 50, 50, 0, 0, 0);
		smg.RelativeLayoutParams(btn_a, 73, 73, 0, 0, 0, 0);

	
	}

	private void playVideo(String path) {
		// The name is the text between the last "/" and the last "."; with no dot after the last
		// slash it runs to the end.
		int dot = path.lastIndexOf(".");
		String name = path.substring(path.lastIndexOf("/") + 1,
				dot > path.lastIndexOf("/") ? dot : path.length());
		// For example "/sdcard/books/demo.mp4" shows "demo", and "/sdcard/books/clip" shows
		// "clip".
		setName(name);
		// Only the "http:" prefix counts as network here; every other path, "https:" included,
		// takes the native branch and the simpler onInfo handling.
		if(path.startsWith("http:")){
			type = NET_VIDEO;
			mVideoView.setVideoURI(Uri.parse(path),false);
		}else {
			type = NATIVE_VIDEO;
			mVideoView.setVideoPath(path,false);
		}
		mVideoView.setOnCompletionListener(this);// 绑定监听
		mVideoView.setOnInfoListener(this);// 绑定监听
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Starts the refresh loop; start() posts it again because onCompletion removes it.
		mHandler.post(updateThread);// 更新时间线程
	}

	/**
	 * 时间单位转换
	 * 
	 * @param time
	 *            毫秒
	 * @return 返回分秒格式的时间
	 */
	public String ShowTime(int time) {
		// Milliseconds become mm:ss with the hours dropped, for example 3725000 gives 3725 s,
		// minute 62, m 2, second 5, so "02:05".
		time /= 1000;
		int minute = time / 60;
		int m = minute % 60;
		int second = time % 60;
		return String.format("%02d:%02d", m, second);
	}

	public void pause() {
		if (mVideoView !=null && mVideoView.isPlaying()) {
			mVideoView.pause();
			// Shows the play icon; nothing happens when the video is not playing.
			btn_a.setImageDrawable(getResources().getDrawable(R.mipmap.bofang_img_2x));
		}
	}

	public void start() {
		if (mVideoView != null) {
			mVideoView.start();
			btn_a.setImageDrawable(getResources().getDrawable(R.mipmap.zanting_bt_2x));
			if(mHandler != null){
				mHandler.post(updateThread);
			}
		}
	}

	public void setName(String name) {
		tv_name.setText(name);
	}

	/**
	 * The seek bar max is the duration in milliseconds, so a progress value can be passed straight
	 * to seekTo.
	 */
	public void setDuration(int duration) {
		seekBar_a.setMax(duration);
		tv_total.setText(ShowTime(duration));
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Resets the icon to play and stops the 200 ms refresh, leaving the last position on
		// screen.
		if (btn_a != null) {
			btn_a.setImageDrawable(getResources().getDrawable(R.mipmap.bofang_img_2x));
		}
		if(mHandler != null){
			mHandler.removeCallbacks(updateThread);
		}
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Any other message is ignored.
			case 1:
				layout_a.setVisibility(View.GONE);
				rl_bar.setVisibility(View.GONE);
				break;
			}
			super.handleMessage(msg);
		}

	};

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			 if (mVideoView != null) {
             	if(mVideoView.isPlaying()){
             		 pause();
             	}else {
             		start();
             	}
			}
		}
	};
	Runnable updateThread = new Runnable() {
		public void run() {
		
			if (mVideoView != null) {
				// The duration is read again on every tick, so the seek bar max follows whatever
				// the player currently reports.
				setDuration(mVideoView.getDuration());
				int current = mVideoView.getCurrentPosition();
				seekBar_a.setProgress(current);
				tv_current.setText(ShowTime(current));
			} 
			// 每200毫秒更新一次位置
			mHandler.postDelayed(updateThread, 200);
		}
	};
	SeekBar.OnSeekBarChangeListener barChangeListener = new SeekBar.OnSeekBarChangeListener() {
		// Holds the last position the user dragged to; it is reset to 0 when a drag starts.
		private int mProgress = 0;

		public void onStopTrackingTouch(SeekBar seekBar) {
			// A touch with no drag, or a drag that ends at exactly 0, leaves mProgress at 0 and
			// does not seek.
			if (mProgress != 0) {
				mVideoView.seekTo(mProgress);
			 
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			mProgress = 0;
		}

		/**
		 * 当前值改变
		 */
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Progress set by updateThread has fromUser false, so the 200 ms refresh never
			// overwrites the drag target.
			if (fromUser) {
				mProgress = progress;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		 // The player is kept across a pause so the controls still work on return; it is released
		 // in onDestroy, and the update runnable keeps posting until then.
	}

	/**
	 * 销毁
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The callbacks are removed before the release, so no tick runs against a released player.
		if (mHandler != null) {
			mHandler.removeCallbacks(updateThread);
		}
		releaseMediaPlayer();
	}

	
	/**
	 * @Description释放播放
	 */
		private void releaseMediaPlayer() {
			if (mVideoView != null) {
				mVideoView.release();
				// Clearing the field makes every later null check skip the player.
				mVideoView = null;
			}
		}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is always passed on to super, so default handling still runs after the player
		// reacts.
		switch(keyCode) {
		 case KeyEvent.KEYCODE_DPAD_CENTER:
		 case KeyEvent.KEYCODE_ENTER:
	         if (mVideoView != null) {
				if(mVideoView.isPlaying()){
					 pause();
				}else {
					 start();
				}
			}
	         break;
		case KeyEvent.KEYCODE_DPAD_LEFT:// 后退
			if (mVideoView != null) {
				int num = mVideoView.getCurrentPosition();
				// Seeks back 5 s and stops at 0, for example from 3000 ms it seeks to 0.
				if (num - 5000 >= 0) {
					mVideoView.seekTo(num - 5000);
				} else {
					mVideoView.seekTo(0);
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:// 快进
			if (mVideoView != null) {
				int num = mVideoView.getCurrentPosition();
				int nums = mVideoView.getDuration();
				// Seeks forward 5 s only if that stays inside the duration, for example at 58000
				// of 60000 ms nothing happens.
				if (num + 5000 <= nums) {
					mVideoView.seekTo(num + 5000);
				}
			}
			break;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * @Description：触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A touch-down shows both bars again, and the following touch-up restarts the
			// two-second hide.
			if (layout_a != null && layout_a.getVisibility() != View.VISIBLE) {
				layout_a.setVisibility(View.VISIBLE);
			}
			if (rl_bar != null && rl_bar.getVisibility() != View.VISIBLE) {
				rl_bar.setVisibility(View.VISIBLE);
			}
			break;

		case MotionEvent.ACTION_UP:
			endGesture();
			break;

		}
		return super.onTouchEvent(event);
	}

	private void endGesture() {
		// Removing the pending message first means only the latest touch-up's timer hides the
		// bars.
		mHandler.removeMessages(1);
		mHandler.sendEmptyMessageDelayed(1, 2000); // 2秒后隐藏控制栏
	}

	/**
	 * @Description判断当前视频是否正在播放状态
	 */
	private boolean isPlaying() {
		if (mVideoView != null) {
			return mVideoView.isPlaying();
		}
		return false;
	}
   
	/**
	 * @Description视频播放状态信息监听器
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		 // For local files any info event just hides the loading overlay.
		 if (type == NATIVE_VIDEO) {
		layout_loading.setVisibility(View.GONE);
		 } else  {
		 switch (what) {
         case MediaPlayer.MEDIA_INFO_BUFFERING_START://開始緩衝
             // pause() swaps the icon, and needResume records that the pause came from buffering
             // and not from the user.
             if (isPlaying()) {
                 pause();
                 needResume = true;
             }
             layout_loading.setVisibility(View.VISIBLE);
             break;
         case MediaPlayer.MEDIA_INFO_BUFFERING_END://緩衝結束
             endGesture();
             // Cleared once used, so a later buffering end does not restart a video the user paused.
             if (needResume)
                 start();
             needResume = false;
             layout_loading.setVisibility(View.GONE);
             break;
         }
		 }
         // Every info event is reported as handled.
         return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imv_back:
			finish();
			break;
		}
		
	}
	
}
