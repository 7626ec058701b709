package com.alletix.icouse.ui.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.alletix.download.bean.ToastEvent;
import com.alletix.icouse.IcString;
import com.alletix.icouse.ui.activity.WebMainActivity;
import com.alletix.icouse.utils.BrightnessTools;
import com.alletix.icouse.utils.LogReportUtil;
import com.alletix.icouse.utils.LogUtils;

import de.greenrobot.event.EventBus;
import java.util.Timer;
import java.util.TimerTask;
import tv.danmaku.ijk.media.widget.media.IjkVideoView;

/**
 * Fragment around an IjkVideoView that handles pausing, seeking, volume, brightness, chat
 * permission dialogs and dragging of the small window, and listens for audio focus changes.
 */
public class L3PlayFragment extends Fragment implements AudioManager.OnAudioFocusChangeListener {

    private RelativeLayout play_layout;
    private IjkVideoView videoView;

    private TextView tvSound, tv_brightness;
    private int currBrightness;

    private IOnScreenStateChanagedListener listener;
    private Timer timer, progressTimer;//音量、亮度提示及播放进度


    //弹幕和礼物布局,切换到小屏时清空
    private LinearLayout dan_mu_layout;
    private LinearLayout gift_show_layout;


    //音频焦点
    private AudioManager audioManager;

    private String currCourseId;
    private String currLessonId;
    private boolean pausePlay;
    private boolean playIsLive;
    private String ismember = "0";
    private String isFree = "0";
    private boolean isLogin = false;
    public boolean canChat = true;
    private boolean isMove = false;
    private int cacheDefinition = -1;
    private int currDefinition = -1;
    private boolean localViewIsOpen = false;
    private boolean refreshH5Page = false;

    private void reflshLiveVideo() {
        // Pauses only if playing, so the status report and timer cancel in pauseVideoView are
        // skipped otherwise.
        if (videoView.isPlaying()) {
            pauseVideoView();
        }
        play_layout.setVisibility(View.GONE);
        videoStart();
    }

    private int stopPosition, startPosition;
    private long startTime, stopTime;

    //未知错误和网络质量差的区别
    private void exceptionHandling(final int currentPosition, final int duration) {
        // Runs on its own thread because it sleeps while sampling bandwidth; results reach the UI
        // only through EventBus toasts.
        new Thread() {
            @Override
            public void run() {
                try {
                    double speed1 = 0.0;
                    // Collects three positive readings 500 ms apart. A reading of zero or less
                    // does not count and is taken again, so this waits at least 1.5 s.
                    for (int i = 0; i < 3; i++) {
                        sleep(500);
                        double downloadKBitsPerSecond = ConnectionClassManager.getInstance().getDownloadKBitsPerSecond();
                        if (downloadKBitsPerSecond > 0) {
                            speed1 += downloadKBitsPerSecond;
                        } else i--;
                    }
                    // Average of the three readings, e.g. 100, 200 and 300 kbit/s give 200, which
                    // is not below the 150 threshold.
                    double lastKBitsPerSecond = speed1 != 0 ? (speed1 / 3) : 0;
                    // Below 150 kbit/s the error is reported with a toast; at or above it, it is
                    // only logged.
                    if (lastKBitsPerSecond < 150) {
                        // Any cacheDefinition other than -1 is reported under the offline tag.
                        if (-1 != cacheDefinition) {
                            EventBus.getDefault().post(new ToastEvent("系统内部错误！"));
                            // Times and positions are sent in whole seconds, e.g. a startPosition
                            // of 1500 ms is sent as "1".
                            LogReportUtil.getInstance().sendLogToServer("vod-offline-play", "可能为网络较差 播器返回错误码 error=-10000,当前网络质量为：" + lastKBitsPerSecond + "kb/s  当前播放进度：" + currentPosition + "  视频总长度：" + duration, currCourseId, currLessonId,
                                    null, "DlPlayFail-2", null, LogReportUtil.ERROR, "" + (startTime / 1000), "" + (stopTime / 1000), "" + (startPosition / 1000), "" + (stopPosition / 1000), "" + currDefinition);
                        } else {
                            LogReportUtil.getInstance().sendLogToServer("vod-online-play", "未知错误 播器返回错误码 error=-10000,当前网络质量为：" + lastKBitsPerSecond + "kb/s  当前播放进度：" + currentPosition + "  视频总长度：" + duration, currCourseId, currLessonId,
                                    null, "PlayFail-6", null, LogReportUtil.ERROR, "" + (startTime / 1000), "" + (stopTime / 1000), "" + (startPosition / 1000), "" + (stopPosition / 1000), "" + currDefinition);
                            EventBus.getDefault().post(new ToastEvent("系统内部错误！"));
                        }
                    } else {
                        if (-1 != cacheDefinition) {
                            LogReportUtil.getInstance().sendLogToServer("vod-offline-play", "播器返回错误码 error=-10000,当前网络质量为：" + lastKBitsPerSecond + "kb/s  当前播放进度：" + currentPosition + "  视频总长度：" + duration, currCourseId, currLessonId,
                                    null, "DlPlayFail-2", null, LogReportUtil.ERROR, "" + (startTime / 1000), "" + (stopTime / 1000), "" + (startPosition / 1000), "" + (stopPosition / 1000), "" + currDefinition);
                        } else {
                            if (null != videoView) {
                                // Live playback and errors at position 0 are both reported as
                                // failures to start, with separate codes.
                                if (0 == currentPosition || (playIsLive)) {
                                    if (playIsLive) {
                                        LogReportUtil.getInstance().sendLogToServer("vod-online-play", "播器返回错误码 error=-10000,当前网络质量为：" + lastKBitsPerSecond + "kb/s  当前播放进度：" + currentPosition + "  视频总长度：" + duration, currCourseId, currLessonId,
                                                null, "PlayFail-2", null, LogReportUtil.ERROR, "" + (startTime / 1000), "" + (stopTime / 1000), "" + (startPosition / 1000), "" + (stopPosition / 1000), "" + currDefinition);
                                    } else {
                                        LogReportUtil.getInstance().sendLogToServer("vod-online-play", "播器返回错误码 error=-10000,当前网络质量为：" + lastKBitsPerSecond + "kb/s  当前播放进度：" + currentPosition + "  视频总长度：" + duration, currCourseId, currLessonId,
                                                null, "PlayFail-5", null, LogReportUtil.ERROR, "" + (startTime / 1000), "" + (stopTime / 1000), "" + (startPosition / 1000), "" + (stopPosition / 1000), "" + currDefinition);
                                    }
                                } else {
                                    // An error part way through playback gets its own code.
                                    // Position at or past duration, or negative, falls to the
                                    // generic code.
                                    if (currentPosition > 0 && currentPosition < duration) {
                                        LogReportUtil.getInstance().sendLogToServer("vod-online-play", "播器返回错误码 error=-10000,当前网络质量为：" + lastKBitsPerSecond + "kb/s  当前播放进度：" + currentPosition + "  视频总长度：" + duration, currCourseId, currLessonId,
                                                null, "PlayFail-3", null, LogReportUtil.ERROR, "" + (startTime / 1000), "" + (stopTime / 1000), "" + (startPosition / 1000), "" + (stopPosition / 1000), "" + currDefinition);
                                    } else {
                                        LogReportUtil.getInstance().sendLogToServer("vod-online-play", "播器返回错误码 error=-10000,当前网络质量为：" + lastKBitsPerSecond + "kb/s  当前播放进度：" + currentPosition + "  视频总长度：" + duration, currCourseId, currLessonId,
                                                null, "PlayFail-6", null, LogReportUtil.ERROR, "" + (startTime / 1000), "" + (stopTime / 1000), "" + (startPosition / 1000), "" + (stopPosition / 1000), "" + currDefinition);
                                    }
                                }
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void exitFullScreen() {
        //切换到小屏
        if (null != listener) {
            // The danmaku and gift layouts are cleared only when a listener is set.
            listener.onScreenStateChanaged(true);
            dan_mu_layout.removeAllViews();
            gift_show_layout.removeAllViews();
        }
    }

    //暂停播放
    private void pauseVideoView() {
        // Reports the "free" status before pausing.
        sendPlayStatusAndPlayType("free", null);
        LogUtils.e("print16", "pauseVideoView...");
        videoView.pause();
        progressTimerCancel();
    }

    //取消进度读取
    private void progressTimerCancel() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    //拖动调整进度
    private void seekTo(long toTime) {
        sendPlayStatusAndPlayType("play", null);
        LogUtils.e("print16", "seekTo...");
        // Milliseconds are cast to int, so toTime must fit in an int.
        videoView.seekTo((int) toTime);
        progressTimerCancel();
    }

    //开始播放
    private void videoViewStart() {
        sendPlayStatusAndPlayType("play", null);
        LogUtils.e("print16", "videoViewStart...");
        videoView.requestFocus();
        videoView.start();
        // Cancelled before restarting so that only one progress timer ever runs.
        progressTimerCancel();

        startProgressTimer();
    }

    //是否允许聊天,不允许时弹出相应提示
    private boolean allowChat(boolean isChat) {
        // True only for a logged-in member who is not muted or is not sending chat. Every other
        // case shows a dialog and returns false.
        boolean allow = false;
        if (isLogin) {
            if ("1".equals(ismember)) {
                if (!canChat && isChat) {
                    new AlertDialog.Builder(getActivity()).setMessage("您已被禁言！")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                } else {
                    allow = true;
                }
            } else if ("1".equals(isFree)) {
                showChoiceDialog("您还未报名该课程,确认报名？", "sign_up");
            } else {
                showChoiceDialog("您还未购买该课程,确认购买？", "buy_course");
            }
        } else if ("1".equals(isFree)) {
            // A logged-out user on a free course gets "sign_login" instead of "sign_up".
            showChoiceDialog("您还未报名该课程,确认报名？", "sign_login");
        } else {
            showChoiceDialog("您还未购买该课程,确认购买？", "buy_course");
        }
        return allow;
    }

    private void showChoiceDialog(String msg_content, final String nextOrder) {
        LogUtils.e("print", "showChoiceDialog...msg_content=" + msg_content + "  nextOrder=" + nextOrder);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg_content).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Switching on a String throws NullPointerException if nextOrder is null. Unknown
                // keys only dismiss the dialog.
                switch (nextOrder) {
                    case "sign_up":
                        exitFullScreen();
                        refreshH5Page = true;
                        // Only "sign_up" sets pausePlay to true. The other confirmed actions clear
                        // it.
                        pausePlay = true;
                        break;
                    case "sign_login":
                        exitFullScreen();
                        refreshH5Page = true;
                        pausePlay = false;
                        break;
                    case "buy_course":
                        exitFullScreen();
                        refreshH5Page = true;
                        pausePlay = false;
                        break;
                    case "no_chat":
                    default:
                        break;
                }
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    private void signUpAndLogin() {
    }

    //通知H5去报名
    private void joinTheCourse(boolean pausePlay) {
        WebMainActivity web = (WebMainActivity) getActivity();
        if (web != null) {
            web.sendOrder2H5("go_sign_up", null, pausePlay);
        }
    }

    //请求音频焦点
    private void requestAudioFocus() {
        if (audioManager == null) {
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        // Callbacks go to this fragment, which must be the same instance passed to
        // abandonAudioFocus.
        audioManager.requestAudioFocus(this,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);
    }

    //释放音频焦点
    private void abandonAudioFocus() {
        if (audioManager == null) {
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        audioManager.abandonAudioFocus(this);
    }

    // 设置音量
    private void setVolume(boolean isUp) {
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(getContext().AUDIO_SERVICE);
        int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (isUp) {
            currVolume++;
        } else {
            currVolume--;
        }

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currVolume, AudioManager.FLAG_SHOW_UI);

        tvSound.setVisibility(View.VISIBLE);
        tvSound.setTextColor(IcString.themeColor);
        // Shows the computed value, which can be outside the stream's range.
        tvSound.setText("音量:" + currVolume);
        if (timer == null) {
            timer = new Timer();
        }
        // Every call schedules another hide task on the shared timer. The label disappears 1 s
        // after each call.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task runs on the timer thread, so the view is changed on the UI thread, and
                // only while the fragment is still attached.
                if (null != getActivity()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvSound.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }, 1000);
    }

    private int REQUEST_CODE = 1001;

    //调节屏幕亮度
    @TargetApi(Build.VERSION_CODES.M)
    private void setSystemSetting(boolean isUp) {
        // From Android M, changing system brightness needs the write-settings grant. Without it
        // the user is sent to the grant screen and this step is not applied.
        if (!Settings.System.canWrite(getActivity())) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + getActivity().getPackageName()));
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            setBrightness(isUp);
        }
    }

    //设置亮度 isUp增加还是减少
    private void setBrightnessChanage(boolean isUp) {
        // Before M no grant is needed, so the level is written directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setBrightness(isUp);
        } else {
            setSystemSetting(isUp);
        }
    }

    //设置亮度 isUp增加还是减少
    private void setBrightness(boolean isUp) {
        // Automatic brightness is switched off first so the manual level stays in effect.
        boolean isAutoBrightness = BrightnessTools.isAutoBrightness(getActivity().getContentResolver());
        if (isAutoBrightness) {
            BrightnessTools.stopAutoBrightness(getActivity());
        }
        // 改变当前的亮度
        LogUtils.e("print","当前亮度是："+currBrightness);
        tv_brightness.setVisibility(View.VISIBLE);
        tv_brightness.setTextColor(IcString.themeColor);
        if (isUp) {
            // 亮度减
            currBrightness -= 5;
            if (currBrightness > 255) {
                currBrightness = 255;
            }
            // 到最小后不可在小
            else if (currBrightness < 0) {
                currBrightness = 0;
            }
            int setBrightness = BrightnessTools.setBrightness(getActivity(), currBrightness);
            tv_brightness.setText("亮度：" + setBrightness);
        } else {
            // 亮度加
            currBrightness += 5;
            if (currBrightness > 255) {
                currBrightness = 255;
            }
            // 到最小后不可在小
            else if (currBrightness < 0) {
                currBrightness = 0;
            }
            int setBrightness = BrightnessTools.setBrightness(getActivity(), currBrightness);
            tv_brightness.setText("亮度：" + setBrightness);
        }
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (null != getActivity()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_brightness.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }, 1000);
    }

    //拖动小窗,点击时切换大小屏
    private float startX, startY;
    private int lastX;
    private int lastY;
    private int lastL;
    private int lastB;

    private void showMoveView(View view, MotionEvent event, FrameLayout moveFL) {
        // getAction is compared without masking, so second-finger pointer events match no case.
        int action = event.getAction();
        LogUtils.e("print", "action=" + action);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        switch (action) {
            case MotionEvent.ACTION_DOWN://手指按下
                startX = event.getRawX();
                startY = event.getRawY();
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE://手指在屏幕上移动
                int newX = (int) event.getRawX();
                int newY = (int) event.getRawY(); //获取移动坐标
                int dx = newX - lastX;
                int dy = newY - lastY;//dx,dy两个变量表示相对于上次移动,手指水平方向和竖直方向各自移动的距离
                int left = view.getLeft() + dx;
                int bottom = view.getBottom() + dy;
                int right = view.getRight() + dx;
                int top = view.getTop() + dy;
                // While localViewIsOpen, the window may not enter the bottom-left square that is
                // one view wide and one view tall.
                if (localViewIsOpen && left < view.getWidth() && bottom > height - view.getHeight()) {
                    // If the previous left edge was already in that column, the window is held
                    // with its bottom one view height above the screen bottom. Otherwise, when the
                    // new bottom is above the previous one, it is pushed just right of the square.
                    if (lastL < view.getWidth()) {
                        bottom = height - view.getHeight();
                        top = bottom - view.getHeight();
                    } else if (lastB > bottom) {
                        left = view.getWidth();
                        right = left + view.getWidth();
                    }
                }
                // Clamps run left, top, right, bottom, so right and bottom win when the view is
                // larger than the screen. Example: width 1080, view 300 wide, left 900 gives right
                // 1200, so right becomes 1080 and left 780.
                if (left < 0) {
                    left = 0;
                    right = left + view.getWidth();
                }
                // The top edge is kept at least 50 px from the top of the screen.
                if (top < 50) {
                    top = 50;
                    bottom = top + view.getHeight();
                }
                if (right > width) {
                    right = width;
                    left = right - view.getWidth();
                }
                if (bottom > height) {
                    bottom = height;
                    top = bottom - view.getHeight();
                }
                view.layout(left, top, right, bottom);//设置view在布局中的位置
                lastL = left;
                lastB = bottom;
                // Taking the last point after every move makes dx and dy per-event deltas, not
                // totals since the press.
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                view.postInvalidate();
                isMove = true;
                break;
            case MotionEvent.ACTION_UP://手指放开屏幕
                int fupX = (int) event.getRawX();
                int fupY = (int) event.getRawY();
                //几乎没有移动才算点击,切换大小屏
                if (!(Math.abs(fupX - startX) > 20) && !(Math.abs(fupY - startY) > 20)) {
                    LogUtils.e("print15", "切换大小屏X=" + Math.abs(fupX - startX) + " currX=" + fupX + " startX=" + startX);
                    LogUtils.e("print15", "切换大小屏X=" + Math.abs(fupY - startY) + " currY=" + fupY + " startY=" + startY);
                    switchRenderSource(height);
                } else {
                    LogUtils.e("print", "不用切换大小屏");
                }
                isMove = false;
                break;
        }
    }
}
