/*
 * Plays a locally cached video full screen. onCreate reads the path, course, lesson and definition
 * extras and wires the controls in initEvents. When a path is given, it checks the cache with
 * DownloadTestUtil before calling play. play first queries the watch count and only sets the video
 * source once the reply carries no quota error, after recording the view through
 * Utils.reduceCount. A Timer started in initEvents refreshes the time labels and progress bar once
 * a second on the UI thread, and both the back button and onDestroy cancel it.
 */
package com.alletix.icouse.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alletix.db.CacheDbCenter;
import com.alletix.download.DownloadTestUtil;
import com.alletix.download.KeTangTask;
import com.alletix.icouse.R;
import com.alletix.icouse.utils.LogUtils;
import com.alletix.icouse.utils.Utils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.VideoView;

public class FullActivity extends Activity {

    // 视频的基本目录
    public static String BASE_FOLDER_PATH = "/Android/data/com.bwxt.needs/Need";
    //本地路径
    public static String BASE_PATH = Environment.getExternalStorageDirectory() + BASE_FOLDER_PATH;
    // 视频目录
    public static String VIDEO_PATH = BASE_PATH + "/video";
    //播放路径
    private String path;
    private Button back_btn;
    private VideoView ijkVideoView;
    private ImageView pause;
    private ImageView play_button;
    private TextView currTime;
    private TextView endTime;
    private ImageView quanping;
    private SeekBar play_progress;
    private TextView play_definition;

    /**
     * Created in initEvents and cancelled and cleared by both the back button and onDestroy; the
     * null checks stop the second path from touching an already cleared timer.
     */
    private Timer timer;
    private LinearLayout  play_progress_layout;
    /**
     * True while the progress bar and back button are shown; each touch release flips it.
     */
    private boolean isShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full);
        //全屏显示，隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        Intent intent = getIntent();
        path = intent.getStringExtra("path");
        String courseId = intent.getStringExtra("courseId");
        String lessonId = intent.getStringExtra("lessonId");
        // Defaults to 3 when the extra is absent. It picks the label below and is passed to the
        // cache check as a string. Values other than 1, 2 or 3 leave the label as the layout sets
        // it.
        int definition = intent.getIntExtra("definition", 3);

        back_btn = (Button) findViewById(R.id.back_btn);
        ijkVideoView = (VideoView) findViewById(R.id.ijkVideoView);
        pause = (ImageView) findViewById(R.id.pause);
        play_button = (ImageView) findViewById(R.id.play_button);
        currTime = (TextView) findViewById(R.id.currTime);
        quanping = (ImageView) findViewById(R.id.quanping);
        play_progress = (SeekBar) findViewById(R.id.play_progress);
        endTime = (TextView) findViewById(R.id.end_time);
        play_definition = (TextView) findViewById(R.id.play_definition);
        play_progress_layout = (LinearLayout) findViewById(R.id.play_progress_layout);

        switch (definition) {
            case 1:
                play_definition.setText("流畅");
                break;
            case 2:
                play_definition.setText("高清");
                break;
            case 3:
                play_definition.setText("超清");
                break;
        }

        // Controls and the progress timer are set up before the path check, so the timer runs even
        // when no path is given and nothing plays.
        initEvents();
        if (path != null) {
            File file = new File(path);
            // 0 (a ts file missing) and -1 (a broken playlist) mean the cache is incomplete. The
            // database entry for this m3u8 path is then deleted and nothing is played.
            int code = DownloadTestUtil.completeTest(file, null,null, null,definition+"", false);
            if (code <= 0) {//缓存完整性出错
                Toast.makeText(FullActivity.this, "缓存文件缺失，请重新下载", Toast.LENGTH_SHORT).show();
                CacheDbCenter.getInstance(FullActivity.this).deleteByM3U8Path(path);
            } else {//无异常播放本地视频
                // Only a positive result from the check leads to playback.
                play(path, courseId, lessonId);
            }
        }

    }

    private void initEvents() {
        //返回按钮实现
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before finishing. Clearing ijkVideoView afterwards makes any tick the
                // timer has already queued skip its update through the null check there.
                if (ijkVideoView != null) {
                    ijkVideoView.pause();
                }

                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                ijkVideoView = null;
                FullActivity.this.finish();
            }
        });

        //播放暂停控制
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shared with play_button below: pausing shows the large play button and the play
                // icon, and starting hides it and shows the pause icon.
                if (ijkVideoView.isPlaying()) {
                    ijkVideoView.pause();
                    pause.setImageResource(R.drawable.play_red);
                    play_button.setVisibility(View.VISIBLE);
                } else {
                    ijkVideoView.start();
                    play_button.setVisibility(View.GONE);
                    pause.setImageResource(R.drawable.pause_red);
                }
            }
        });
        play_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ijkVideoView.isPlaying()) {
                    ijkVideoView.pause();
                    pause.setImageResource(R.drawable.play_red);
                    play_button.setVisibility(View.VISIBLE);
                } else {
                    ijkVideoView.start();
                    play_button.setVisibility(View.GONE);
                    pause.setImageResource(R.drawable.pause_red);
                }
            }
        });

        if (timer == null) {
            timer = new Timer();
        }
        // First runs after 1000 and then every 1000 on the Timer's own thread; the work is posted
        // with runOnUiThread because it touches views.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {//播放进度实现
                    @Override
                    public void run() {
                        if(null != endTime && null != currTime && null != ijkVideoView) {
                            int duration = ijkVideoView.getDuration();
                            int currPosition = ijkVideoView.getCurrentPosition();
                            endTime.setText(Utils.time2String(duration));
                            currTime.setText(Utils.time2String(currPosition));
                            // Progress is a percentage of the duration: position 30000 of 120000
                            // gives 25. The double division keeps the fraction until the final
                            // cast.
                            play_progress.setProgress((int) ((double) currPosition / duration * 100));
                        }
                    }
                });
            }
        }, 1000, 1000);

        play_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //手动改变进度
                if (fromUser) {
                    // Only user drags seek, so the timer's own setProgress calls don't feed back
                    // into seekTo. Progress 25 of duration 120000 seeks to 30000; multiplying
                    // before the integer division keeps the precision.
                    int duration = ijkVideoView.getDuration();
                    ijkVideoView.seekTo(duration * progress / 100);
                    LogUtils.e("print", "duration=" + duration + "  seekTo=" + duration * progress / 100);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        ijkVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Only the release of a touch toggles the overlay, so one tap flips it once.
                if (action == MotionEvent.ACTION_UP) {
                    if (isShow) {
                        play_progress_layout.setVisibility(View.GONE);
                        back_btn.setVisibility(View.GONE);
                        isShow = isShow ? false : true;
                    } else {
                        play_progress_layout.setVisibility(View.VISIBLE);
                        back_btn.setVisibility(View.VISIBLE);
                        isShow = isShow ? false : true;
                    }
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });
    }

    public void play(final String path, final String courseId, final String lessonId) {

        Log.e("print", "本地播放路径：" + path);
        // Playback is gated on the watch-count query. The error callback does nothing, so on
        // failure the video never starts.
        Utils.watchCount(this, new KeTangTask.IRequestCallback() {
            @Override
            public void success(Object json) {
                LogUtils.e("print", "查询信息");
                try {
                    // The reply object is turned into text by concatenation and parsed as JSON; a
                    // parse failure is printed and nothing plays.
                    JSONObject json1 = new JSONObject("" + json);
                    // A reply whose error is no_quota stops here with a toast. Any other reply,
                    // including one with no error key, counts as allowed.
                    if (json1.has("error") && "no_quota".equals(json1.getString("error"))) {
                        Toast.makeText(FullActivity.this, "您的观看次数已用完,无法继续学习!", Toast.LENGTH_SHORT).show();
                    } else {
                        // The count is reduced before the source is set, whether or not the player
                        // is usable afterwards.
                        Utils.reduceCount(FullActivity.this, courseId, lessonId);
                        if (null != ijkVideoView && null != path) {
                            ijkVideoView.setVideoURI(Uri.parse(path));
                            // The player starts itself once it is prepared, so start follows
                            // setVideoURI without a separate call here.
                            ijkVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(IMediaPlayer iMediaPlayer) {
                                    iMediaPlayer.start();
                                    Toast.makeText(FullActivity.this, "需要联网验证一下，不会消耗太多流量哦！", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            Toast.makeText(FullActivity.this, "播放器错误！", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void error(String json) {

            }
        }, courseId, lessonId);

    }

    @Override
    protected void onDestroy() {
        // However the screen is left, the progress timer stops with it.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }
}
