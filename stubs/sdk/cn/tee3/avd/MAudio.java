// Stand-in for the tee3 room SDK (not served): the local user's microphone in a room on this
// device. Opening and closing are answered through the listener; while monitored, the members'
// audio levels are reported every second (no sound is measured: an open, unmuted microphone
// reports level 1, any other 0).
package cn.tee3.avd;

import java.util.HashMap;
import java.util.Map;

public class MAudio {
    private static final long MONITOR_PERIOD = 1000;
    private final Room room;
    private Listener listener;
    private boolean muted;
    private boolean monitoring;

    public static class AudioInfo {
        private final Map<String, Integer> streams;

        AudioInfo(Map<String, Integer> streams) {
            this.streams = streams;
        }

        /** Audio level by user id. */
        public Map<String, Integer> getActiveStreams() {
            return streams;
        }
    }

    public interface Listener {
        void onMicrophoneStatusNotify(Device.DeviceStatus status, String fromId);

        void onAudioLevelMonitorNotify(AudioInfo info);

        void onOpenMicrophoneResult(int result);

        void onCloseMicrophoneResult(int result);
    }

    private final Runnable monitor = new Runnable() {
        @Override
        public void run() {
            if (!monitoring || room.self == null) return;
            Map<String, Integer> levels = new HashMap<>();
            levels.put(room.self.getUserId(), room.self.getStatus().audioOn && !muted ? 1 : 0);
            if (listener != null) listener.onAudioLevelMonitorNotify(new AudioInfo(levels));
            AVDEngine.main.postDelayed(this, MONITOR_PERIOD);
        }
    };

    private MAudio(Room room) {
        this.room = room;
    }

    public static MAudio getAudio(Room room) {
        if (room.audio == null) room.audio = new MAudio(room);
        return room.audio;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public int openMicrophone() {
        if (room.self == null) return AVDEngine.ERR_NOT_JOINED;
        room.self.getStatus().audioOn = true;
        muted = false;
        AVDEngine.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onOpenMicrophoneResult(0);
            }
        });
        return 0;
    }

    public int closeMicrophone() {
        if (room.self == null) return AVDEngine.ERR_NOT_JOINED;
        room.self.getStatus().audioOn = false;
        AVDEngine.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onCloseMicrophoneResult(0);
            }
        });
        return 0;
    }

    public int muteMicrophone() {
        muted = true;
        return 0;
    }

    public int unmuteMicrophone() {
        muted = false;
        return 0;
    }

    /** True while the open microphone is muted. */
    public boolean isMuted() {
        return muted;
    }

    public int monitorAudioLevel() {
        if (!monitoring) {
            monitoring = true;
            AVDEngine.main.postDelayed(monitor, MONITOR_PERIOD);
        }
        return 0;
    }

    public int unmonitorAudioLevel() {
        monitoring = false;
        AVDEngine.main.removeCallbacks(monitor);
        return 0;
    }
}
