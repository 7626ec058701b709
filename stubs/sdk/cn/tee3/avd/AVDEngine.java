// Stand-in for the tee3 real-time room SDK (not served). The room server is not rebuilt: this
// engine only checks that a server address and token are given and answers init and uninit
// through its listener, on the main looper after the call returns. Rooms live on this device.
package cn.tee3.avd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AVDEngine {
    public static final int ERR_INVALID_PARAM = 1002;
    public static final int ERR_NOT_JOINED = 1003;
    public static final int ERR_NOT_FOUND = 1004;
    private static final AVDEngine engine = new AVDEngine();
    static final Handler main = new Handler(Looper.getMainLooper());

    private Listener listener;

    public enum Option {
        eo_video_swapwh_by_rotation, eo_camera_mode_frontback, eo_video_quality_publish_default, eo_video_quality_subscribe_default
    }

    public interface Listener {
        void onInitResult(int result);

        void onUninitResult(int result);

        void onGetRoomResult(int result, RoomInfo roomInfo);

        void onFindRoomsResult(int result, List<RoomInfo> rooms);

        void onScheduleRoomResult(int result, String roomId);

        void onCancelRoomResult(int result, String roomId);
    }

    public static AVDEngine instance() {
        return engine;
    }

    public int setLogParams(String params, String file) {
        return 0;
    }

    public void setOption(Option option, String value) {
    }

    public void setDumpFile(String path) {
    }

    public int init(Context context, Listener listener, String serverUrl, String token) {
        if (serverUrl == null || serverUrl.isEmpty() || token == null || token.isEmpty()) {
            return ERR_INVALID_PARAM;
        }
        this.listener = listener;
        post(new Runnable() {
            @Override
            public void run() {
                engine.listener.onInitResult(0);
            }
        });
        return 0;
    }

    public int init(Context context, Listener listener, String serverUrl, String accessKey, String secretKey) {
        return init(context, listener, serverUrl, accessKey + ":" + secretKey);
    }

    public int uninit() {
        final Listener old = listener;
        listener = null;
        if (old != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    old.onUninitResult(0);
                }
            });
        }
        return 0;
    }

    public static String getErrorMessage(int code) {
        switch (code) {
            case 0:
                return "成功";
            case ERR_INVALID_PARAM:
                return "参数错误";
            case ERR_NOT_JOINED:
                return "未加入房间";
            case ERR_NOT_FOUND:
                return "设备不存在";
            default:
                return "错误 " + code;
        }
    }

    static void post(Runnable runnable) {
        main.post(runnable);
    }
}
