package com.fennotix.arbook.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;

/**
 * VideoView that starts playing as soon as the video is set (the player screen never calls start
 * itself); the flag says whether the video loops.
 */
public class VideoView extends android.widget.VideoView {

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoURI(Uri uri, final boolean looping) {
        // Set before the URI so the flag reaches the player prepared for it. This replaces any
        // earlier prepared listener.
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(looping);
            }
        });
        setVideoURI(uri);
        // Called before preparing finishes; VideoView holds the request and plays once prepared.
        start();
    }

    public void setVideoPath(String path, boolean looping) {
        setVideoURI(Uri.parse(path), looping);
    }

    /**
     * Stops playback and frees the player.
     */
    public void release() {
        stopPlayback();
    }
}
