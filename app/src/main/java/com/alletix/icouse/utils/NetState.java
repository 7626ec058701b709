/*
 * Samples download bandwidth with the connection-class library and reports it to one static
 * listener. getNetState starts the sampler and a Timer; each tick reads the current kbps estimate,
 * maps it to a NetQuality band and hands both to a Handler, which calls the listener.
 * stopObtainNetState stops sampling, cancels the timer and clears the listener, after which
 * getNetState can start again.
 */
package com.alletix.icouse.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;

import java.util.Timer;
import java.util.TimerTask;

public class NetState {

    private static final int POOR_UPPER_LIMIT = 220;
    private static final int MODERATE_UPPER_LIMIT = 300;
    private static final int GOOD_UPPER_LIMIT = 400;


    /**
     * Non-null exactly while sampling runs; getNetState and stopObtainNetState both test it.
     */
    private static Timer timer;

    private static OnNetStateChanageListener listener;

    /**
     * Created without a Looper argument, so it delivers on the looper of the thread that first
     * loads the class.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Called on every tick, whether or not the quality changed.
            if (msg.what == 1 && listener != null) {
                listener.onNetStateChanage((NetQuality) msg.obj,msg.arg1);
            }
        }
    };

    /**
     * A second call while the timer is running does nothing.
     */
    public static void getNetState() {
        // Sampling starts with the one timer, which fires at once and then every 5000 ms.
        if (timer == null) {
            DeviceBandwidthSampler.getInstance().startSampling();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                private String state;

                @Override
                public void run() {
                    double downloadKBitsPerSecond = ConnectionClassManager.getInstance().getDownloadKBitsPerSecond();
                    NetQuality quality = getNetQuality(downloadKBitsPerSecond);

                    Log.e("TAG", "netQuality:" + quality +" downloadKBitsPerSecond:"+downloadKBitsPerSecond+" kb/s");
                    Message msg = Message.obtain();
                    msg.obj = quality;
                    // The speed is truncated to whole kbps; for example, 250.7 becomes 250.
                    msg.arg1 =(int) downloadKBitsPerSecond;
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }, 0, 5000);
        }
    }

    public static void setOnNetStateChanage(OnNetStateChanageListener netStateChanage) {
        listener = netStateChanage;
    }

    /**
     * The listener is cleared and sampling stopped only when a timer was running.
     */
    public static void stopObtainNetState() {
        if (timer != null) {
            DeviceBandwidthSampler.getInstance().stopSampling();
            timer.cancel();
            timer = null;
            listener = null;
            Log.e("print", "已经停止网络状态获取");
        }
    }

    /**
     * To Compute the quality
     */
    private static NetQuality getNetQuality(double netQuality) {

        NetQuality quality;

        // Bands are half-open: 219.9 is POOR, 220 is MODERATE, 300 is GOOD, 400 or more is FLY,
        // and a negative reading is UNKNOWN.
        if (netQuality < 0)
            quality = NetQuality.UNKNOWN;
        else if (netQuality < POOR_UPPER_LIMIT)
            quality = NetQuality.POOR;
        else if (netQuality < MODERATE_UPPER_LIMIT)
            quality = NetQuality.MODERATE;
        else if (netQuality < GOOD_UPPER_LIMIT)
            quality = NetQuality.GOOD;
        else
            quality = NetQuality.FLY;

        return quality;
    }


    public enum NetQuality {
        POOR,
        MODERATE,
        GOOD,
        FLY,
        UNKNOWN
    }

    public interface OnNetStateChanageListener {
        /**
         * 网络状态改变时调用
         *
         * @param netQuality 网络状态
         * @param speed      网速 Kb/s
         */
        void onNetStateChanage(NetQuality netQuality,double speed);
    }

}
