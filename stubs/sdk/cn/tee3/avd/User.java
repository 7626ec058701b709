// Stand-in for the tee3 room SDK (not served): a room member and the state of their microphone
// and camera.
package cn.tee3.avd;

public class User {
    private final String userId;
    private final String userName;
    private final String userData;
    private final Status status = new Status();

    public static class Status {
        boolean audioOn;
        boolean videoOn;

        public boolean isAudioOn() {
            return audioOn;
        }

        public boolean isVideoOn() {
            return videoOn;
        }
    }

    public User(String userId, String userName, String userData) {
        this.userId = userId;
        this.userName = userName;
        this.userData = userData;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public Status getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "User{" + userId + ", " + userName + "}";
    }
}
