package com.alletix.icouse.ui.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import cn.tee3.avd.VideoDevice;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.alletix.db.DownloadCache;
import com.alletix.download.KeTangTask;
import com.alletix.icouse.IcString;
import com.alletix.icouse.bean.GiftBean;
import com.alletix.icouse.bean.SendGiftBean;
import com.alletix.icouse.ui.interactive.MeetingEvents.RoleLevelPrivilege;
import com.alletix.icouse.ui.interactive.MeetingManager;
import com.alletix.icouse.ui.interactive.STRoomService;
import com.alletix.icouse.utils.LogReportUtil;
import com.alletix.icouse.utils.LogUtils;
import com.alletix.icouse.utils.Utils;
import com.alletix.icouse.widget.DanmuTextView;
import com.alletix.icouse.widget.SendGiftShow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import tv.danmaku.ijk.media.widget.media.IjkVideoView;

public class L3PlayFragment extends Fragment implements AudioManager.OnAudioFocusChangeListener {
    private String Focused_UserId;
    private String Focused_VideoId;
    private LinearLayout definition_select_layout;
    private IOnSendMsgToH5Listener sendMsgListener;
    private String headImageUrl;
    private ImageView play_bgIV;
    private ScrollView msg_content_scrollView;
    private ScrollView gift_show_scrollView;
    private LinearLayout dan_mu_and_gift_linearLayout;
    private LinearLayout dan_mu_layout;
    private LinearLayout gift_show_layout;
    private LinearLayout free_gift_show_layout;
    private IjkVideoView videoView;
    private ImageView quanping;
    private TextView play_out;
    private Button back_play;
    private ImageButton quanping_live;
    private boolean isSmall = true;
    private boolean controlIsShow = false;
    private Timer timer;
    private int startPosition;
    private int stopPosition;
    private long startTime;
    private long stopTime;
    private List<SendGiftBean> waitShows = new ArrayList<>();
    private GiftBean currPayGiftBean;
    private int gift_curr_num;

    private String userName;
    private String userId;
    private String currCourseId;
    private String currLessonId;
    private long currPosition;
    // 判断是直播还是点播
    private boolean playIsLive;

    private FrameLayout.LayoutParams layoutParams;

    public boolean lessonallowchat;
    private boolean siteallowchat;

    private String ismember = "0";
    private String isFree = "0";
    private boolean isLogin = false;
    private boolean definitionSelectIsShow;
    private int currDefinition = -1;

    private boolean videoViewIsPlaying = false;
    private boolean refreshH5Page = false;

    public boolean ispPureInteraction = false;

    private String coursePoster;

    private boolean pausePlay;

    // 暂停时的播放位置
    private long lastPostition;
    private Timer progressTimer;

    /**
     * Once a minute, checks on the UI thread whether the on-demand playback position kept pace
     * with wall-clock time.
     */
    private void startProgressTimer() {
        LogUtils.e("print16", "startProgressTimer...");
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        // The first run is 60000 ms after scheduling, then every 60000 ms. Calling this again adds
        // another task to the same Timer.
        progressTimer.schedule(new TimerTask() {
            // Each scheduled task keeps its own baseline, starting at 0, so its first tick only
            // records a position.
            private long lastprogress = 0;

            @Override
            public void run() {
                // When the fragment is detached the tick is skipped and the baseline is not
                // updated, so the next check spans two periods.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            long currPosition = videoView.getCurrentPosition();
                            LogUtils.e("print16", "currPosition=" + currPosition + "  lastPostition=" + lastprogress);
                            // Compares only when both samples are positive and playback moved
                            // forward. The first tick, where lastprogress is 0, a seek backwards,
                            // or a restart from 0 never count as drift.
                            if (currPosition > 0 && lastprogress > 0 && currPosition > lastprogress) {
                                long duration = 15000;
                                // Expects the position to advance by one timer period, 60000 ms,
                                // and flags drift beyond 15000 ms either way. For example, with
                                // lastprogress 120000, a position of 160000 gives |160000 -
                                // 180000| = 20000, which is flagged, while 170000 gives 10000,
                                // which is not.
                                if (Math.abs(currPosition - (lastprogress + 60000)) > duration) {
                                    final int times = 3;
                                    final int dur = 500;
                                    // Read on the UI thread together with currPosition, before any
                                    // work moves off it.
                                    final int videoTotalPostition = videoView.getDuration();
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            try {
                                                double result = 0;
                                                for (int i = 0; i < times; i++) {
                                                    result += ConnectionClassManager.getInstance()
                                                            .getDownloadKBitsPerSecond();
                                                    sleep(dur);
                                                }
                                                double avgSpeed = 0;
                                                if (result != 0) {
                                                    avgSpeed = result / times;
                                                }
                                                LogReportUtil
                                                        .getInstance()
                                                        .sendLogToServer(
                                                                "vod-online-play",
                                                                "可能为网络较差相隔5s进行进度比较时发现当前播放进度比正常播放进度晚了"
                                                                        + (currPosition - (lastprogress + 5000))
                                                                        + "ms,"
                                                                        + "当前网络质量为："
                                                                        + avgSpeed
                                                                        + "kb/s"
                                                                        + "  "
                                                                        + "当前播放进度："
                                                                        + currPosition
                                                                        + "  视频总长度："
                                                                        + videoTotalPostition, currCourseId,
                                                                currLessonId, null, "PlayFail-1", null, LogReportUtil.ERROR,
                                                                "" + startTime / 1000, "" + stopTime / 1000, ""
                                                                        + startPosition / 1000, ""
                                                                        + stopPosition / 1000, "" + currDefinition);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    };
                                }
                            }
                            // Updated on every tick that reaches the UI thread, flagged or not, so
                            // each check measures exactly one period.
                            lastprogress = currPosition;
                        }
                    });
                }
            }

        }, 60000, 60000);
    }

    /**
     * Acts only while the video is playing. videoViewIsPlaying marks that recoverPlay should
     * resume. Only on-demand playback stores a position to return to.
     */
    public void pausePlay() {
        if (videoView != null && videoView.isPlaying()) {
            abandonAudioFocus();
            videoViewIsPlaying = true;
            if (!playIsLive) {
                lastPostition = videoView.getCurrentPosition();
                LogUtils.e("print", "pausePlay...lastPostition=" + lastPostition + "  videoViewIsPlaying="
                        + videoViewIsPlaying);
            }
            pauseVideoView();
        }

    }

    /**
     * Resumes only after pausePlay recorded a playing video. On-demand playback seeks to the saved
     * position before starting. Live playback restarts the stream.
     */
    public void recoverPlay() {
        if (videoViewIsPlaying && videoView != null) {
            requestAudioFocus();
            if (!playIsLive) {
                seekTo(lastPostition);
                videoViewStart();
            } else {
                videoStart();
            }
        }
        LogUtils.e("print", "recoverPlay...lastPostition=" + lastPostition + "  videoViewIsPlaying="
                + videoViewIsPlaying);
    }

    // 横屏模式
    public void landPlay() {
        play_out.setVisibility(View.VISIBLE);
        dan_mu_and_gift_linearLayout.setVisibility(View.VISIBLE);
        isSmall = false;
        // 设置按键不可见
        if (playIsLive) {
            quanping_live.setVisibility(View.GONE);
            controlIsShow = false;
        } else {
            quanping.setVisibility(View.GONE);
            back_play.setVisibility(View.VISIBLE);
        }
        hideQuanpingButton();
        controlIsShow = false;
        int landWidth;
        int landHeitht;
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        int heightPixels = getResources().getDisplayMetrics().heightPixels;
        if (widthPixels > heightPixels) {
            landWidth = widthPixels;
        } else {
            landWidth = heightPixels;
        }
        if (widthPixels > heightPixels) {
            landHeitht = heightPixels;
        } else {
            landHeitht = widthPixels;
        }
        LogUtils.e("play", "landWidth=" + landWidth + "  landHeitht=" + landHeitht);
        // In landscape the video fills its parent instead of taking a fixed size.
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        videoView.setLayoutParams(relativeParams);
        // An open definition panel is closed only for on-demand playback.
        if (!playIsLive && definitionSelectIsShow) {
            definition_select_layout.setVisibility(View.GONE);
            definitionSelectIsShow = false;
        }
        if (ispPureInteraction) {
            startInteraction();
        }

    }

    /**
     * The given width replaces the display width. The larger of the two values becomes the width
     * and the smaller the height, so 1080 by 2160 and 2160 by 1080 both give 2160x1080.
     */
    public void hideNagitiveBar(int width) {
        int landWidth;
        int landHeitht;
        int widthPixels = width;
        int heightPixels = getResources().getDisplayMetrics().heightPixels;
        if (widthPixels > heightPixels) {
            landWidth = widthPixels;
        } else {
            landWidth = heightPixels;
        }
        if (widthPixels > heightPixels) {
            landHeitht = heightPixels;
        } else {
            landHeitht = widthPixels;
        }
        LogUtils.e("play", "landWidth=" + landWidth + "  landHeitht=" + landHeitht);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(landWidth, landHeitht);
        videoView.setLayoutParams(relativeParams);
    }

    // 竖屏模式
    public void portraitPlay() {

        dan_mu_and_gift_linearLayout.setVisibility(View.GONE);
        // A pending H5 refresh runs once on return to portrait. Both flags are cleared so it does
        // not repeat.
        if (refreshH5Page) {
            joinTheCourse(pausePlay);
            refreshH5Page = false;
            pausePlay = false;
        }
        play_out.setVisibility(View.GONE);
        if (playIsLive) {
            isSmall = true;
        } else {
            quanping.setVisibility(View.VISIBLE);
            back_play.setVisibility(View.GONE);
        }
        hideQuanpingButton();
        controlIsShow = false;
        // Danmu and gift views are removed when leaving full screen, and danmu is no longer
        // accepted.
        dan_mu_layout.removeAllViews();
        gift_show_layout.removeAllViews();
        isSmall = true;
        if (!playIsLive && definitionSelectIsShow) {
            definition_select_layout.setVisibility(View.GONE);
            definitionSelectIsShow = false;
        }
        // Returning to portrait leaves the meeting when it has been joined.
        if (MeetingManager.getInstance().hasJoin) {
            back();
        }

    }

    public void addDanMuMsg(String userName, String info, boolean isSelf) {
        // Danmu is shown only in full screen. Messages that arrive in portrait are discarded.
        if (!isSmall) {
            info = info.trim();
            LogUtils.e("print", "userName=" + userName + "   info=" + info);
            DanmuTextView danmuTextView = new DanmuTextView(getContext(), userName, info);
            danmuTextView.setMsg_nameColor(IcString.themeColor);
            dan_mu_layout.addView(danmuTextView);
            if (timer == null) {
                timer = new Timer();
            }
            // Same 50 ms delay as for gifts. The Timer thread cannot touch views, so the scroll
            // goes through runOnUiThread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                msg_content_scrollView.fullScroll(View.FOCUS_DOWN);
                            }
                        });
                    }
                }
            }, 50);
        }
    }

    public void addSendGiftMsg(String headImageUrl, String send_gift_name, String gift_iv, String gift_num,
            String userName) {
        int childCount = gift_show_layout.getChildCount();
        LogUtils.e("print", "当前在展示的礼物赠送数量：" + childCount);
        // At most 3 gift shows are on screen. Further ones wait in waitShows in arrival order and
        // are drawn as earlier ones end.
        if (childCount >= 3) {
            waitShows.add(new SendGiftBean(headImageUrl, send_gift_name, gift_iv, gift_num, userName));
        } else {
            createGiftShow(headImageUrl, send_gift_name, gift_iv, gift_num, userName);
            if (timer == null) {
                timer = new Timer();
            }
            // The scroll is delayed 50 ms and posted back to the UI thread, so it runs after the
            // new child has been laid out.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gift_show_scrollView.fullScroll(View.FOCUS_DOWN);
                            }
                        });
                    }
                }
            }, 50);
        }
    }

    /**
     * The bottom margin is 180 per visible main window: 360 for both, 180 for one, 0 for none. The
     * values are raw pixels.
     */
    public void changeDanMuAndGiftShow(boolean localViewShow, boolean remoteViewShow) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // 两个主窗口都显示
        if (localViewShow && remoteViewShow) {
            LogUtils.e("print", "bottomMargin=360");
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) dan_mu_and_gift_linearLayout
                    .getLayoutParams();
            relativeParams.bottomMargin = 360;
            dan_mu_and_gift_linearLayout.setLayoutParams(relativeParams);
        } else if (!localViewShow && !remoteViewShow) {
            LogUtils.e("print", "bottomMargin=0");
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) dan_mu_and_gift_linearLayout
                    .getLayoutParams();
            relativeParams.bottomMargin = 0;
            dan_mu_and_gift_linearLayout.setLayoutParams(relativeParams);
        } else {
            LogUtils.e("print", "bottomMargin=180");
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) dan_mu_and_gift_linearLayout
                    .getLayoutParams();
            relativeParams.bottomMargin = 180;
            dan_mu_and_gift_linearLayout.setLayoutParams(relativeParams);
        }

    }

    private void createGiftShow(String headImageUrl, String send_gift_name, String gift_iv, String gift_num,
            String userName) {
        // Without a context the gift is dropped. If this happens inside the end callback, the
        // popped queue entry is lost and the chain stops.
        if (getContext() != null) {
            final SendGiftShow sendGiftShow = new SendGiftShow(getContext());
            sendGiftShow.setData(getActivity(), headImageUrl, send_gift_name, gift_iv, gift_num, userName);
            gift_show_layout.addView(sendGiftShow);
            sendGiftShow.setOnGiftShowEndListener(new SendGiftShow.IOnGiftShowEnd() {
                @Override
                public void onGiftShowEnd() {
                    // The finished view is removed before the next one is taken from the head of
                    // the queue, so the on-screen count stays at 3 or fewer.
                    gift_show_layout.removeView(sendGiftShow);
                    if (waitShows != null && waitShows.size() > 0) {
                        SendGiftBean remove = waitShows.get(0);
                        waitShows.remove(0);
                        createGiftShow(remove.getHeadImageUrl(), remove.getSend_gift_name(), remove.getGift_iv(),
                                remove.getGift_num(), remove.getUserName());
                    }
                }
            });
        }

    }

    public void setOnSendMsgH5(IOnSendMsgToH5Listener listener) {
        this.sendMsgListener = listener;
    }

    public interface IOnSendMsgToH5Listener {
        public void onSendMsgToH5(Map<Object, Object> msg, boolean isSelf);

        public void onSendPlayMsgToH5(Map<Object, Object> msg);
    }

    public interface IOnScreenStateChanagedListener {
        public boolean onScreenStateChanaged(boolean isSmall);
    }

    private IOnScreenStateChanagedListener listener;

    public void setOnScreenStateChanaged(IOnScreenStateChanagedListener listener) {
        this.listener = listener;
    }

    public void initUserNews(String username, String headIvUrl, String userId, String ismember, String coursePoster,
            String isfree, String userIslogin, String lessonallowchat, String siteallowchat) {
        userName = username;
        headImageUrl = headIvUrl;
        this.userId = userId;
        this.ismember = ismember;
        this.coursePoster = coursePoster;
        isFree = isfree;
        // Each flag changes only for "1" or "0". Any other value, including null, keeps the
        // previous state and the current gift layout visibility.
        if ("1".equals(userIslogin)) {
            isLogin = true;
            free_gift_show_layout.setVisibility(View.VISIBLE);
        } else if ("0".equals(userIslogin)) {
            isLogin = false;
            free_gift_show_layout.setVisibility(View.GONE);
        }
        LogUtils.e("print", "initUserNews isLogin=" + isLogin);
        if ("1".equals(lessonallowchat)) {
            this.lessonallowchat = true;
        } else if ("0".equals(lessonallowchat)) {
            this.lessonallowchat = false;
        }
        if ("1".equals(siteallowchat)) {
            this.siteallowchat = true;
        } else if ("0".equals(siteallowchat)) {
            this.siteallowchat = false;
        }
        downlodPoster(coursePoster);
    }

    private void downlodPoster(final String coursePoster) {
        // Posters are cached by URL. On a miss the file is downloaded, decoded, cached and shown.
        // On error or a null result the background is left unchanged.
        Bitmap posters = DownloadCache.getPosters(coursePoster);
        if (posters == null) {
            KeTangTask.IRequestCallback iRequestCallback = new KeTangTask.IRequestCallback() {
                @Override
                public void success(Object obj) {
                    if (obj != null) {
                        // 获取成功
                        File file = (File) obj;
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        DownloadCache.addPosters(coursePoster, bitmap);
                        play_bgIV.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void error(String object) {
                }
            };
            Utils.getImageFile(iRequestCallback, coursePoster);
        } else {
            play_bgIV.setImageBitmap(posters);
        }

    }

    public boolean isSmall() {
        return isSmall;
    }

    public void showSelfSendGiftResult() {
        // Shown only when a gift is selected with a positive count, and it passes through the same
        // 3-slot queue as other users' gifts.
        if (currPayGiftBean != null && gift_curr_num > 0) {
            addSendGiftMsg(headImageUrl, currPayGiftBean.getTitle(), currPayGiftBean.getSmallPicture(), gift_curr_num
                    + "", userName);
        }
    }

    /**
     * Focus changes are only logged. No case pauses or resumes playback.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        LogUtils.e("print", "focusChange=" + focusChange);
        switch (focusChange) {
        case AudioManager.AUDIOFOCUS_GAIN:
            // 你获得了音频焦点。
            LogUtils.e("print", "得到焦点");
            break;
        case AudioManager.AUDIOFOCUS_LOSS:
            // 你已经失去了音频焦点很长时间了。你必须停止所有的音频播放
            LogUtils.e("print", "你已经失去了音频焦点很长时间了。你必须停止所有的音频播放");
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            // 你暂时失去了音频焦点，但很快会重新得到焦点。
            LogUtils.e("print", "你暂时失去了音频焦点，但很快会重新得到焦点");
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            // 你暂时失去了音频焦点，但你可以小声地继续播放音频（低音量）而不是完全扼杀音频。
            LogUtils.e("print", "你暂时失去了音频焦点，但你可以小声地继续播放音频");
            break;
        }
    }

    /**
     * Status 1 or 3 moves focus to this user's video. Any other status releases it. Users with no
     * video id are ignored.
     */
    private void ProcessRollEvent(String userId, int status) {
        LogUtils.e("Roll", " userId " + userId + "  status  " + status);
        String videoId = STRoomService.getInstance().findVideoIdbyUserId(userId);
        if (!TextUtils.isEmpty(videoId)) {
            if (status == 1 || status == 3) {
                // 订阅该用户的视频
                if (!TextUtils.isEmpty(Focused_VideoId)) {
                    if (userId.equalsIgnoreCase(Focused_VideoId)) {
                        // 同一个用户，不需要处理
                    } else {
                        // 不是同一个用户，那么需要先UnSubscribe之前的用户，再订阅现在的用户

                        String tempVideoId = Focused_VideoId;
                        VideoDevice videoDevice = STRoomService.getInstance().getVideoDevice(tempVideoId);
                        // When bit 128 of the previous video's level, read here as handUp, is set,
                        // that video stays subscribed while focus moves on.
                        boolean handUp = RoleLevelPrivilege.hasFlag(videoDevice.getLevel(), 128);
                        if (!handUp) {
                            STRoomService.getInstance().unsubscribeVideo(tempVideoId);
                        }
                    }
                }
                Focused_UserId = userId;
                Focused_VideoId = videoId;
                // Subscribes only when needed. An already subscribed video is shown directly.
                if (!STRoomService.getInstance().isVideosubscribed(videoId)) {
                    STRoomService.getInstance().subscribeVideo(videoId);
                } else {
                    ShowRenderScreenToUser();
                }
                // Status 1 for someone other than the local user also calls prohibitMic.
                if (status == 1 && !userId.equalsIgnoreCase(MeetingManager.getInstance().getMe().getUserId())) {
                    prohibitMic();
                }
            } else {
                VideoDevice videoDevice = STRoomService.getInstance().getVideoDevice(videoId);
                boolean handUp = RoleLevelPrivilege.hasFlag(videoDevice.getLevel(), 128);
                // Releases only the currently focused user, and only without the 128 flag. Both
                // focus ids are cleared together.
                if (!handUp && userId.equalsIgnoreCase(Focused_UserId)) {
                    Focused_UserId = "";
                    Focused_VideoId = "";
                    STRoomService.getInstance().unsubscribeVideo(videoId);
                }
            }
        }
    }

}
