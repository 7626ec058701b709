// Stand-in for the tee3 room SDK (not served): the members of a room on this device.
package cn.tee3.avd;

public class MUserManager {
    private final Room room;
    private Listener listener;

    public interface Listener {
        void onUserStatusNotify(int status, String userId);

        void onUserJoinNotify(User user);

        void onUserLeaveNotify(User user);

        void onUserUpdateNotify(User user);

        void onUserDataNotify(String userId, String data);
    }

    private MUserManager(Room room) {
        this.room = room;
    }

    public static MUserManager getUserManager(Room room) {
        if (room.userManager == null) room.userManager = new MUserManager(room);
        return room.userManager;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public User getSelfUser() {
        return room.self;
    }

    public String getSelfUserId() {
        return room.self == null ? "" : room.self.getUserId();
    }

    public User getUser(String userId) {
        return room.self != null && room.self.getUserId().equals(userId) ? room.self : null;
    }

    public String getOwnerId(String deviceId) {
        return MVideo.getVideo(room).getOwnerId(deviceId);
    }
}
