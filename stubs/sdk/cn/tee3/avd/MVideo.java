// Stand-in for the tee3 room SDK (not served): cameras in a room on this device. The local user
// has a front and a back camera; publishing, unpublishing, switching and subscribing are answered
// through the listener, and attached renderers show which video they carry.
package cn.tee3.avd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MVideo {
    private final Room room;
    private Listener listener;
    private final List<Camera> subscribed = new ArrayList<>();
    private Camera localPublished;

    public enum CameraType {
        unknow, front, back
    }

    public static class Camera extends VideoDevice {
        final CameraType type;

        public Camera(String id, String ownerId, int level, CameraType type) {
            super(id, ownerId, level);
            this.type = type;
        }
    }

    public interface Listener {
        void onCameraStatusNotify(Device.DeviceStatus status, String fromId);

        void onCameraDataNotify(int level, String description, String fromId);

        void onPublishCameraNotify(Camera camera);

        void onUnpublishCameraNotify(Camera camera);

        void onSubscribeResult(int result, String fromId);

        void onUnsubscribeResult(int result, String fromId);

        void onPublishLocalResult(int result, String fromId);

        void onUnpublishLocalResult(int result, String fromId);
    }

    private MVideo(Room room) {
        this.room = room;
    }

    public static MVideo getVideo(Room room) {
        if (room.video == null) room.video = new MVideo(room);
        return room.video;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public List<Camera> getLocalCameras() {
        if (room.self == null) return new ArrayList<>();
        String owner = room.self.getUserId();
        return Arrays.asList(new Camera(owner + "_front", owner, 0, CameraType.front),
                new Camera(owner + "_back", owner, 0, CameraType.back));
    }

    public Camera getCamera(CameraType type) {
        for (Camera camera : getLocalCameras()) {
            if (camera.type == type) return camera;
        }
        return null;
    }

    public int publishLocalCamera(CameraType type) {
        final Camera camera = getCamera(type);
        if (camera == null) return AVDEngine.ERR_NOT_FOUND;
        if (localPublished != null) unpublishLocalCamera();
        localPublished = camera;
        room.publishedCameras.add(camera);
        room.self.getStatus().videoOn = true;
        AVDEngine.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onPublishLocalResult(0, camera.getId());
                listener.onPublishCameraNotify(camera);
            }
        });
        return 0;
    }

    public int unpublishLocalCamera() {
        final Camera camera = localPublished;
        if (camera == null) return AVDEngine.ERR_NOT_FOUND;
        localPublished = null;
        room.publishedCameras.remove(camera);
        subscribed.remove(camera);
        if (room.self != null) room.self.getStatus().videoOn = false;
        AVDEngine.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onUnpublishLocalResult(0, camera.getId());
                listener.onUnpublishCameraNotify(camera);
            }
        });
        return 0;
    }

    /** Publishes the other camera in place of the one that is published, as one device change. */
    public int switchToLocalCamera(CameraType type) {
        final Camera camera = getCamera(type);
        if (localPublished == null || camera == null) return AVDEngine.ERR_NOT_FOUND;
        if (localPublished.type != type) {
            room.publishedCameras.remove(localPublished);
            subscribed.remove(localPublished);
            room.publishedCameras.add(camera);
            localPublished = camera;
            AVDEngine.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onPublishCameraNotify(camera);
                }
            });
        }
        return 0;
    }

    public int subscribe(final String id) {
        Camera found = find(room.publishedCameras, id);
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
        Camera found = find(subscribed, id);
        if (found != null) subscribed.remove(found);
        AVDEngine.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onUnsubscribeResult(0, id);
            }
        });
        return 0;
    }

    public int attachRender(String id, VideoRenderer renderer) {
        if (find(room.publishedCameras, id) == null) return AVDEngine.ERR_NOT_FOUND;
        renderer.attach(id);
        return 0;
    }

    public int detachRender(VideoRenderer renderer) {
        renderer.attach(null);
        return 0;
    }

    public String getOwnerId(String deviceId) {
        for (VideoDevice device : devices()) {
            if (device.getId().equalsIgnoreCase(deviceId)) return device.ownerId;
        }
        return "";
    }

    public boolean isSelfUser(String userId) {
        return room.self != null && room.self.getUserId().equalsIgnoreCase(userId);
    }

    public boolean isSelfDevice(String deviceId) {
        return isSelfUser(getOwnerId(deviceId));
    }

    public List<Camera> getPublishedCameras() {
        return new ArrayList<>(room.publishedCameras);
    }

    public List<Camera> getSubscribedCameras() {
        return new ArrayList<>(subscribed);
    }

    public boolean isCameraSubscribed(String id) {
        return find(subscribed, id) != null;
    }

    private List<VideoDevice> devices() {
        List<VideoDevice> all = new ArrayList<VideoDevice>(room.publishedCameras);
        all.addAll(room.publishedScreens);
        all.addAll(getLocalCameras());
        return all;
    }

    private static Camera find(List<Camera> cameras, String id) {
        for (Camera camera : cameras) {
            if (camera.getId().equalsIgnoreCase(id)) return camera;
        }
        return null;
    }
}
