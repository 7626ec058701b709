// Stand-in for the tee3 room SDK (not served): a room's description.
package cn.tee3.avd;

public class RoomInfo {
    public enum RoomStatus {
        normal, locked
    }
}
