// Stand-in for the tee3 room SDK (not served): a camera or shared screen, with its owner's
// privilege level (role flags such as 128 teacher, 64 presenter, 16 auditing teacher, 4 assistant).
package cn.tee3.avd;

public class VideoDevice extends Device {
    private final int level;

    public VideoDevice(String id, String ownerId, int level) {
        super(id, ownerId);
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
