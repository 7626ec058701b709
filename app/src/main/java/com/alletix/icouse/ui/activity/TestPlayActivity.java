/*
 * Plays the URL typed into an EditText in an ijkplayer VideoView, and shows a toast when the
 * player reports that the media is prepared.
 */
package com.alletix.icouse.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alletix.icouse.R;
import com.alletix.icouse.utils.LogUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.VideoView;

public class TestPlayActivity extends BaseActivity {
    private VideoView videoView;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_test_play;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        videoView = (VideoView) findViewById(R.id.videoView);
    }
    @Override
    public void chanageBar() {

    }
    /**
     * Takes a View so it can serve as a click handler. Each call reads the URL again and hands it
     * to the same VideoView.
     */
    public void play(View view) {
        EditText play_url = (EditText) findViewById(R.id.play_url);
        // trim() strips spaces pasted around the URL before it becomes the video path.
        String path = play_url.getText().toString().trim();
        videoView.setVideoPath(path);
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                LogUtils.e("print","onPrepared...");
                Toast.makeText(TestPlayActivity.this, "play...", Toast.LENGTH_SHORT).show();
                // Playback is started from the prepared callback as well as by the
                // videoView.start() call below.
                mp.start();
            }
        });
        videoView.start();
    }
}
