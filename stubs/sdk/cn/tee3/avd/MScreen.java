// Stand-in for the tee3 room SDK (not served): shared screens in a room on this device;
// subscribing to a published one is answered through the listener.
package cn.tee3.avd;

import java.util.ArrayList;
import java.util.List;

public class MScreen {
    private final Room room;
    private Listener listener;
    private final List<ScreenWindow> subscribed = new ArrayList<>();

    public static class ScreenWindow extends VideoDevice {
        public ScreenWindow(String id, String ownerId, int level) {
            super(id, ownerId, level);
        }
    }

    public interface Listener {
        void onScreenStatusNotify(Device.DeviceStatus status, String fromId);

        void onScreenDataNotify(int level, String description, String fromId);

        void onPublishScreenNotify(ScreenWindow screen);

        void onUnpublishScreenNotify(ScreenWindow screen);

        void onSubscribeResult(int result, String fromId);

        void onUnsubscribeResult(int result, String fromId);
    }

    private MScreen(Room room) {
        this.room = room;
    }

    public static MScreen getScreen(Room room) {
        if (room.screen == null) room.screen = new MScreen(room);
        return room.screen;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public List<ScreenWindow> getPublishedScreens() {
        return new ArrayList<>(room.publishedScreens);
    }

    public List<ScreenWindow> getSubscribedScreens() {
        return new ArrayList<>(subscribed);
    }

    public int subscribe(final String id) {
        ScreenWindow found = null;
        for (ScreenWindow screen : room.publishedScreens) {
            if (screen.getId().equals(id)) found = screen;
        }
        final int result = found == null ? AVDEngine.ERR_NOT_FOUND : 0;
        if (found != null && !subscribed.contains(found)) subscribed.add(found);
        AVDEngine.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onSubscribeResult(result, id);
            }
        });
        return result;
    }

    public int unsubscribe(final String id) {
        for (ScreenWindow screen : new ArrayList<>(subscribed)) {
            if (screen.getId().equals(id)) subscribed.remove(screen);
        }
        AVDEngine.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onUnsubscribeResult(0, id);
            }
        });
        return 0;
    }
}
