/*
 * Makes a BeautyVideoView the whole content of a fullscreen activity. It installs a touch listener
 * that toggles between play and pause, then loads the path from the movie_name extra and starts
 * playback.
 */
package com.sytetix.beautyui.gpuimage.sample.activity;

import android.os.Bundle;

import com.misanix.photoeditor.teamone.camera.BeautyVideoView;
import com.misanix.photoeditor.teamone.main.FullscreenActivity;

/**
 * Plays the video file named by the "movie_name" extra over the whole screen. A touch on the
 * video pauses it, the next one resumes it.
 */
public class ActivityMediaPlayerTest extends FullscreenActivity {

    private BeautyVideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new BeautyVideoView(this);
        setContentView(videoView);
        videoView.setVideoViewTouchListener(new BeautyVideoView.TouchListener() {
            @Override
            public void onTouch() {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
            }
        });
        // If the extra is missing, getStringExtra returns null and that null becomes the path.
        videoView.setVideoPath(getIntent().getStringExtra("movie_name"));
        videoView.start();
    }
}
