package com.alletix.icouse.ui.fragment;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.alletix.db.DownloadCache;
import com.alletix.download.KeTangTask;
import com.alletix.icouse.IcString;
import com.alletix.icouse.R;
import com.alletix.icouse.bean.GiftBean;
import com.alletix.icouse.bean.UpdatePlayProgressEvent;
import com.alletix.icouse.utils.ImageUtil;
import com.alletix.icouse.utils.LogUtils;
import com.alletix.icouse.utils.Utils;
import com.alletix.icouse.widget.FreeGiftBtn;
import com.alletix.icouse.widget.GiftButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import tv.danmaku.ijk.media.widget.media.IjkVideoView;

/**
 * Shows the play controls on a tap, handles edge swipes for volume and brightness, and handles
 * horizontal swipes for seeking.
 */
public class L3PlayFragment extends Fragment implements AudioManager.OnAudioFocusChangeListener {
     private ImageView pause;
     private boolean isSmall = true;
     /**
      * Tag sent with the position from the five-minute progress timer.
      */
     private static String PLAY_NORMAL="7";
     /**
      * Tag sent with the position captured just before a definition switch.
      */
     private static String PLAY_CHANGE="3";
     private Timer proTimer;

     private LinearLayout play_progress_layout;
     private RelativeLayout record_control;
     private RelativeLayout play_layout;
     private TextView download_tv;
     private boolean controlIsShow = false;
     private boolean showContrlView;
     private boolean playIsLive;
     private Button definition_btn;
     private Button definition_btn_1;
     private Button definition_btn_2;
     private Button definition_btn_3;
     private Button speed_switch_btn;
     private IjkVideoView videoView;

     private String cachePath;
     private String bwliveStatusUri;
     private String currCourseId;
     private String currLessonId;
     private long currPosition;
     private String userId;
    private List<GiftBean> giftList;
    private LinearLayout free_gift_show_layout;
    private List<GiftBean> freeGift = new ArrayList<GiftBean>();
    private List<GiftBean> paygift = new ArrayList<GiftBean>();
    private LinearLayout gift_show_layout;
    private GiftBean currPayGiftBean;
    private int gift_curr_num;
    private IOnSendMsgToH5Listener sendMsgListener;
    private IOnScreenStateChanagedListener listener;
     private LinearLayout definition_select_layout;
     private boolean definitionSelectIsShow;
     /**
      * -1 means no definition is cached locally. Otherwise this holds the cached definition, 1 to
      * 3, whose file is at cachePath.
      */
     private int cacheDefinition = -1;
     /**
      * -1 until switchDefinition succeeds once. Afterwards it holds 1, 2 or 3.
      */
     private int currDefinition = -1;
     private List<String> twoM3U8Urls;
     private String mVideoPath;
     private ProgressBar loadingBar;
     private float downX;
     private float downY;
     /**
      * Minimum drag distance in pixels before a swipe counts as a gesture.
      */
     private int FACTOR = 100;
    private void showContorlView(MotionEvent event) {
        float widthPix = getResources().getDisplayMetrics().widthPixels;//屏幕的宽度
         float moveX;
         float moveY;

        switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    LogUtils.e("print","ACTION_DOWN....");
                    // Any recognised gesture below clears this flag, so ACTION_UP shows the
                    // controls only for a plain tap.
                    showContrlView = true;
                    downX = event.getX();
                    downY = event.getY();

                    break;
                case MotionEvent.ACTION_MOVE:
                {
                    LogUtils.e("print", "action_move....");
                    moveX = event.getX();
                    moveY = event.getY();
                    float distanceX = moveX - downX;
                    float distanceY = moveY - downY;

                    //音量
                    if (downX > widthPix - 200 && Math.abs(distanceX) < 50 && distanceY > FACTOR) {//往下滑减
                        setVolume(false);
                        showContrlView = false;
                    } else if (downX > widthPix - 200 && Math.abs(distanceX) < 50 && distanceY < -FACTOR) {//往上滑加
                        setVolume(true);
                        showContrlView = false;
                    }

                    //亮度
                    if (downX < 200 && Math.abs(distanceX) < 50 && distanceY > FACTOR) {
                        setBrightnessChanage(true);
                        showContrlView = false;
                    } else if (downX < 200 && Math.abs(distanceX) < 50 && distanceY < -FACTOR) {
                        setBrightnessChanage(false);
                        showContrlView = false;
                    }

                    //快进快退
                    if (!playIsLive) {
                        // Each step is 15 s, in milliseconds.
                        if (Math.abs(distanceY) < 50 && distanceX > FACTOR) {//快进
                        int currentT = videoView.getCurrentPosition();
                        seekTo(currentT + 15 * 1000);
                            // Re-anchoring the drag means each further 100 px of travel adds
                            // another step. For example, a 250 px drag to the right seeks +15 s
                            // twice.
                            downX = event.getX();
                            downY = event.getY();

                            Log.e("info", "distanceX快进=" + distanceX);
                        showContrlView = false;
                    } else if (Math.abs(distanceY) < 50 && distanceX < -FACTOR) {
                        int currentT = videoView.getCurrentPosition();
                        seekTo(currentT - 15 * 1000);
                            downX = event.getX();
                            downY = event.getY();

                            Log.e("info", "distanceX=" + distanceX);
                        showContrlView = false;
                    }
                    }

                    break;
                }
                case MotionEvent.ACTION_UP:
                {
                    if (showContrlView) {
                        if (playIsLive) {
                            playLiveVideo();
                        } else {
                            playRecordingVideo();
                        }
                    }
                    break;
                }
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            LogUtils.e("print", "展示playIsLive=" + playIsLive + "  isSmall=" + isSmall + "   controlIsShow=" + controlIsShow);
        }
    }

    /**
     * Starts playback after the server confirms the viewing quota. For recorded video, it also
     * records progress every five minutes.
     */
    private void playButtonPressed() {

        LogUtils.e("play","点击了播放");

        requestAudioFocus();//获取音频焦点
        loadingBar.setVisibility(View.VISIBLE);
        play_layout.setVisibility(View.GONE);

        // Cancelling the previous timer keeps repeated presses from stacking several progress
        // timers.
        if (proTimer != null) {
            proTimer.cancel();
            proTimer = null;
        }

        if (! playIsLive) {
            // Start the timer

            if (proTimer == null) {
                proTimer = new Timer();
            }
            // 添加播放进度 每五分钟记录一次学习进度
            proTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    if (videoView != null) {
                        // Under EventBus's default thread mode, subscribers receive this on the
                        // timer thread.
                        EventBus.getDefault().post(new UpdatePlayProgressEvent(currCourseId, currLessonId, videoView.getCurrentPosition(), PLAY_NORMAL));
                    }

                }

            }, 5 * 60 * 1000, 5 * 60 * 1000);
        }

        // Without both ids, nothing here starts the video, and the loading bar stays visible.
        if (!TextUtils.isEmpty(currCourseId) && !TextUtils.isEmpty(currLessonId)) {
            Utils.watchCount(getContext(), new KeTangTask.IRequestCallback() {
                @Override
                public void success(Object object) {
                    try {
                        JSONObject jsonObject = new JSONObject("" + object);
                        if (jsonObject.has("bwliveStatusUri")) {
                            bwliveStatusUri = jsonObject.getString("bwliveStatusUri");
                        }
                        // When the quota is exhausted, the count is not reduced and playback does
                        // not start.
                        if (jsonObject.has("error") && "no_quota".equals(jsonObject.getString("error"))) {
                            Toast.makeText(getActivity(), "您的观看次数已用完,无法继续学习!", Toast.LENGTH_SHORT).show();
                        } else {
                            LogUtils.e("print", "查询信息" + object);
                            Utils.reduceCount(getContext(), currCourseId, currLessonId);
                            LogUtils.e("print", "currPosition=" + currPosition);
                            // Nothing starts while the app is in the background.
                            if (Utils.isAppIsInBackground(getContext())) {
                                LogUtils.e("后台运行", "========AppIsInBackground======= ");
                            } else {
                                LogUtils.e("前台运行", "========AppIsInForceground======= ");
                                if (!playIsLive) {
                                    // To resume, the path is set and paused first, and then the
                                    // player seeks to the saved position. This is only done for a
                                    // logged-in user with a positive saved position.
                                    if (currPosition > 0 && !TextUtils.isEmpty(IcString.userId)) {
                                        LogUtils.e("print", "currPosition=" + currPosition);
                                        if (videoView != null) {
                                            videoView.setVideoPath(mVideoPath);
                                            videoView.pause();
                                        }
                                        seekTo(currPosition);
                                    } else {
                                        videoStart();
                                    }
                                } else {
                                    videoStart();
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void error(String msg) {

                }
            }, currCourseId, currLessonId);
        }
    }

    /**
     * Loads the gift list, preferring the copy cached under the request path.
     */
    private void getGiftContent() {

        String path;
        if (IcString.isPublic) {

            // Public courses include publicTid in the path, so their cache entry is separate from
            // the private one.
            path = IcString.LOGSEVER + "/" + IcString.publicTid + IcString.GIFT_PATH;
        } else {
            path = IcString.LOGSEVER + IcString.GIFT_PATH;
        }
        LogUtils.e("print","请求礼物信息的path="+path);

        // A cached response skips the network request entirely.
        Object cacheData = DownloadCache.getJsonMsg(path);
        if(cacheData != null){
            initGiftContent(cacheData);
        }else{
        Utils.getGiftNews(new KeTangTask.IRequestCallback() {
            @Override
            public void success(Object object) {

                LogUtils.e("print", "礼物信息：" + object);
                // Only non-null responses are cached and parsed.
                if (!TextUtils.isEmpty(path) && object != null) {
                    DownloadCache.putJsonMsg(path, object);
                    initGiftContent(object);
                }

            }

            @Override
            public void error(String msg) {

            }
        }, path);
          }
    }


    /**
     * Parses the gift JSON array and splits it into free and paid lists. It then shows buttons for
     * up to four free gifts.
     */
    private void initGiftContent(Object object) {
        try {
            giftList = new ArrayList<GiftBean>();
            JSONArray array = new JSONArray(object.toString());
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemObject = array.getJSONObject(i);
                GiftBean bean = new GiftBean();
                giftList.add(bean);
                // Every key read here is required. A missing one throws JSONException and stops
                // the parse before the free and paid lists are cleared.
                bean.setId(itemObject.getString("id"));
                bean.setPrice(itemObject.getString("price"));

                bean.setPriceId(itemObject.getString("priceId"));
                bean.setTitle(itemObject.getString("title"));
                bean.setType(itemObject.getString("type"));
                bean.setSmallPicture(itemObject.getString("smallPicture"));
                bean.setMiddlePicture(itemObject.getString("middlePicture"));
                bean.setLargePicture(itemObject.getString("largePicture"));
            }
            LogUtils.e("print", "解析到的数据=" + giftList.toString());
            if (freeGift != null) {
                freeGift.clear();
            } else {
                freeGift = new ArrayList<GiftBean>();
            }
            if (paygift != null) {
                paygift.clear();
            } else {
                paygift = new ArrayList<GiftBean>();
            }
            for (GiftBean giftBean : giftList) {
                String priceStr = giftBean.getPrice();
                // Any numeric form of zero, such as "0" or "0.00", counts as free.
                if (Double.parseDouble(priceStr) == 0) {
                    freeGift.add(giftBean);
                } else {
                    paygift.add(giftBean);
                }
            }

            free_gift_show_layout.removeAllViews();
            if (freeGift != null) {
                for (int i = 0; i < freeGift.size(); i++) {
                    final GiftBean giftBean = freeGift.get(i);
                    // Only the first four free gifts (indices 0 to 3) get a button.
                    if(i<=3) {
                        FreeGiftBtn freeGiftBtn = new FreeGiftBtn(getContext(), giftBean);
                        free_gift_show_layout.addView(freeGiftBtn);
                        freeGiftBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                AlertDialog.Builder dialog =new AlertDialog.Builder(getActivity());
                                dialog.setMessage("确定送出免费礼物" + giftBean.getTitle() + "?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A free gift is always sent one at a time. It uses the
                                        // same message fields as a paid gift.
                                        gift_curr_num = 1;
                                        LogUtils.e("print", "送的礼物数量：" + gift_curr_num);
                                        Map<Object, Object> msg = new HashMap<Object, Object>();
                                        msg.put("price", giftBean.getPrice());
                                        msg.put("targetId", giftBean.getId());
                                        msg.put("priceId", giftBean.getPriceId());
                                        msg.put("payment", "weixin");
                                        msg.put("title", giftBean.getTitle());
                                        msg.put("num", gift_curr_num + "");
                                        sendMsgListener.onSendMsgToH5(msg, true);
                                        // Remembers the gift being sent so a later reply can refer
                                        // to it.
                                        currPayGiftBean = giftBean;
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                                LogUtils.e("print", "freeGiftBtn_onClick...");
                            }
                        });
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void screen_live() {
        if (listener != null) {
            listener.onScreenStateChanaged(false);
        }
        LogUtils.e("play", "点击了全屏");
    }
     /**
      * Definitions are 1 (流畅), 2 (高清) and 3 (超清).
      */
     private void showDefinitionSelect() {
        definition_select_layout.setVisibility(View.VISIBLE);
        definitionSelectIsShow = true;
         definition_btn_3.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // A switch goes straight through when nothing is cached or the target is the cached
            // definition. Otherwise the user must confirm online playback.
            if(cacheDefinition == -1 || 3 == cacheDefinition){
                switchDefinition(3);
            }else{
                showDefinitionDialog(3);
            }

        }
    });
         definition_btn_2.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {

                 if(cacheDefinition == -1 || 2 == cacheDefinition){
                     switchDefinition(2);
                 }else{
                     showDefinitionDialog(2);
                 }

             }
         });
         definition_btn_1.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {

                 if(cacheDefinition == -1 || 1 == cacheDefinition){
                     switchDefinition(1);
                 }else{
                     showDefinitionDialog(1);
                 }
             }
         });
     }

     /**
      * Asks before leaving the cached file for an online stream.
      */
     private void showDefinitionDialog(final int todefinition) {
         AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
         dialog.setMessage("您切换的清晰度未下载，确定切换到在线播放?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
                 dialog.dismiss();
                 switchDefinition(todefinition);
                 download_tv.setVisibility(View.GONE);
             }
         }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                 // Cancel only closes the selector and keeps the current stream.
                 if(definitionSelectIsShow){
                     definition_select_layout.setVisibility(View.GONE);
                     definitionSelectIsShow = false;
                 }
             }
         }).setCancelable(false).show();
     }

    /**
     * Changes the stream for definition 1 to 3 and resumes from the position held before the
     * switch.
     */
    private void switchDefinition(int todefinition) {

         // 切换清晰度
         int currentPosition = videoView.getCurrentPosition();
        if(! playIsLive) {
            EventBus.getDefault().post(new UpdatePlayProgressEvent(currCourseId, currLessonId, currentPosition, PLAY_CHANGE));
        }
        if(cacheDefinition == todefinition){
            LogUtils.e("print13","当前播放的是缓存");
            mVideoPath = cachePath;
            download_tv.setVisibility(View.VISIBLE);
        }else{
            // Definition n maps to index n-1, so 3 needs at least three URLs. When it is missing,
            // the method returns before touching playback, labels or currDefinition.
            if(twoM3U8Urls == null || twoM3U8Urls.size() < todefinition){
                Toast.makeText(getContext(),"当前视频没有流畅",Toast.LENGTH_SHORT).show();
                return;
            }
            LogUtils.e("print13","当前播放的是网络视频");
            mVideoPath = twoM3U8Urls.get(todefinition - 1);
            download_tv.setVisibility(View.GONE);
        }
        loadingBar.setVisibility(View.VISIBLE);
        videoStart();
        switch (todefinition){
            case 1:
                definition_btn.setText("流畅");
                break;
            case 2:
                definition_btn.setText("高清");
                break;
            case 3:
                definition_btn.setText("超清");
                break;
        }
        currDefinition = todefinition;
        definition_select_layout.setVisibility(View.GONE);
        definitionSelectIsShow = false;
        // videoStart begins at the start of the new source, so this seek restores the previous
        // position.
        seekTo(currentPosition);
        // Switching sources resets the speed label.
        speed_switch_btn.setText("倍速");
     }

    /**
     * Shows all gifts in a bottom popup. Picking one closes it and opens the quantity and payment
     * popup.
     */
    private void giftShowDialog(List<GiftBean> giftList) {
        if(giftList != null) {
            View dialogView = getActivity().getLayoutInflater().inflate(R.layout.gift_show_dialog_layout, null);
            final PopupWindow window = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            LinearLayout gift_show_layout = (LinearLayout) dialogView.findViewById(R.id.gift_show_layout);

            for (int i = 0; i < giftList.size(); i++) {
                GiftButton giftButton = new GiftButton(getContext(), giftList.get(i));
                gift_show_layout.addView(giftButton);
                giftButton.setOnGiftItemClickListener(new GiftButton.IOnGiftItemClick() {
                    @Override
                    public void onGiftItemClick(GiftBean giftBean) {
                        window.dismiss();
                        LogUtils.e("print", "弹出礼物支付对话框");
                        showGiftDialog(giftBean);
                    }
                });
            }
            window.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_normal));
            window.setTouchable(true);
            window.showAtLocation(dialogView, Gravity.BOTTOM, 0, 0);
        }
    }

    private void showGiftDialog(GiftBean giftBean) {

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.gift_pay_dialog_layout, null);
        // A freshly inflated view has not been measured yet, so this reads 0.
        int windowHeight = dialogView.getHeight();
        LogUtils.e("print","windowHeight="+windowHeight);

        final PopupWindow window = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        RelativeLayout weixin_pay = (RelativeLayout) dialogView.findViewById(R.id.weixin_pay);
        ImageView gift_iv = (ImageView) dialogView.findViewById(R.id.gift_iv);
        TextView gift_price = (TextView) dialogView.findViewById(R.id.gift_price);
        ImageView gift_jianshao = (ImageView) dialogView.findViewById(R.id.gift_jianshao);
        ImageView gift_tianjia = (ImageView) dialogView.findViewById(R.id.gift_tianjia);
        final EditText gift_num_input = (EditText) dialogView.findViewById(R.id.gift_num);
        final TextView gift_pay = (TextView) dialogView.findViewById(R.id.gift_pay);

        ImageLoader.getInstance().displayImage(giftBean.getSmallPicture(), gift_iv, ImageUtil.getDefaultOptions());

        double prices = Double.parseDouble(giftBean.getPrice());
        // A zero price hides the WeChat payment row.
        if (prices == 0){
            gift_price.setText("免费");
            weixin_pay.setVisibility(View.GONE);
            gift_price.setTextColor(getResources().getColor(R.color.gift_price_free));
        }else {
            weixin_pay.setVisibility(View.VISIBLE);
            gift_price.setText(prices+"元");
            gift_price.setTextColor(getResources().getColor(R.color.gift_price_charge));
        }
        gift_jianshao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String currNum = gift_num_input.getText().toString().trim();
                int gift_curr_num = Integer.parseInt(currNum);
                // Decrementing stops at 1. Incrementing has no upper bound.
                if(gift_curr_num > 1) {
                    gift_curr_num--;
                    gift_num_input.setText(gift_curr_num + "");
                }else{
                    Toast.makeText(getContext(),"最小为1",Toast.LENGTH_SHORT).show();
                }
            }
        });
        gift_tianjia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String currNum = gift_num_input.getText().toString().trim();
                int gift_curr_num = Integer.parseInt(currNum);
                gift_curr_num ++;
                gift_num_input.setText(gift_curr_num + "");

            }
        });
        gift_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.e("print", "确定支付");
                String currNum = gift_num_input.getText().toString().trim();
                try {
                    // Empty or non-numeric input becomes 0 and is rejected below.
                    gift_curr_num = Integer.parseInt(currNum);
                } catch (NumberFormatException e) {
                    // empty or non-numeric input counts as invalid
                    gift_curr_num = 0;
                }
                LogUtils.e("print", "送的礼物数量：" + gift_curr_num);
                // Only positive quantities are sent. For example, 3 becomes "num" = "3".
                if (gift_curr_num > 0) {
                    //支付
                    Map<Object, Object> msg = new HashMap<Object, Object>();
                    msg.put("price", giftBean.getPrice());
                    msg.put("targetId", giftBean.getId());
                    msg.put("priceId", giftBean.getPriceId());
                    msg.put("payment", "weixin");
                    msg.put("title", giftBean.getTitle());
                    msg.put("num", gift_curr_num + "");
                    sendMsgListener.onSendMsgToH5(msg, true);
                    currPayGiftBean = giftBean;
                }else {
                    Toast.makeText(getContext(),"请输入正整数",Toast.LENGTH_SHORT).show();
                }
                // The popup closes whether or not the order was sent.
                window.dismiss();
            }
        });
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_normal));
        window.setTouchable(true);
        window.showAsDropDown(dialogView);
    }

     /**
      * Shows the recorded-video controls and auto-hides them after 3000 ms.
      */
     private void playRecordingVideo() {
         record_control.setVisibility(View.VISIBLE);
         delayedHide(3000);
         play_progress_layout.setVisibility(View.VISIBLE);
         controlIsShow = true;
         // The download label is hidden while playing a definition other than the cached one.
         if (cacheDefinition != -1 && cacheDefinition != currDefinition) {
             download_tv.setVisibility(View.GONE);
         }
     }
}
