// Stand-in for the tee3 room SDK (not served): a room on this device. The local user joins and
// leaves it and writes its app data; its cameras, screens and microphone are kept by MVideo,
// MScreen and MAudio. Every answer reaches the listeners on the main looper after the call.
package cn.tee3.avd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Room {
    private static final Map<String, Room> rooms = new HashMap<>();

    final String roomId;
    private Listener listener;
    User self;
    private final Map<String, String> appData = new HashMap<>();
    final List<MVideo.Camera> publishedCameras = new ArrayList<>();
    final List<MScreen.ScreenWindow> publishedScreens = new ArrayList<>();
    MUserManager userManager;
    MVideo video;
    MScreen screen;
    MAudio audio;

    public enum ConnectionStatus {
        connecting, connected, connectFailed
    }

    public interface Listener {
        void onJoinResult(int result);

        void onLeaveIndication(int reason, String userId);

        void onPublicData(byte[] data, int length, String fromId);

        void onPrivateData(byte[] data, int length, String fromId);

        void onAppDataNotify(String key, String value);

        void onRoomStatusNotify(RoomInfo.RoomStatus status);

        void onConnectionStatus(ConnectionStatus status);
    }

    public interface JoinResultListener {
        void onJoinResult(int result);
    }

    private Room(String roomId) {
        this.roomId = roomId;
    }

    public static synchronized Room obtain(String roomId) {
        Room room = rooms.get(roomId);
        if (room == null) {
            room = new Room(roomId);
            rooms.put(roomId, room);
        }
        return room;
    }

    public static synchronized void destoryRoom(Room room) {
        rooms.remove(room.roomId);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public int join(User user, String passwd, final JoinResultListener joinListener) {
        if (user == null || user.getUserId() == null || user.getUserId().isEmpty()) {
            return AVDEngine.ERR_INVALID_PARAM;
        }
        self = user;
        AVDEngine.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onJoinResult(0);
                if (joinListener != null) joinListener.onJoinResult(0);
            }
        });
        return 0;
    }

    public int reJoin() {
        if (self == null) return AVDEngine.ERR_NOT_JOINED;
        AVDEngine.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onJoinResult(0);
            }
        });
        return 0;
    }

    /** Leaves the room: the local camera and microphone are closed. */
    public int leave(int reason) {
        if (self == null) return AVDEngine.ERR_NOT_JOINED;
        if (video != null) video.unpublishLocalCamera();
        if (audio != null) {
            audio.closeMicrophone();
            audio.unmonitorAudioLevel();
        }
        self = null;
        return 0;
    }

    public boolean isWorking() {
        return self != null;
    }

    public int updateAppData(final String key, final String value) {
        if (self == null) return AVDEngine.ERR_NOT_JOINED;
        appData.put(key, value);
        AVDEngine.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAppDataNotify(key, value);
            }
        });
        return 0;
    }

    public String getAppData(String key) {
        return appData.get(key);
    }
}
