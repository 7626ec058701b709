// Stand-in for the tee3 room SDK (not served): a device that a room member publishes.
package cn.tee3.avd;

public class Device {
    private final String id;
    final String ownerId;

    public enum DeviceStatus {
        ready, published, muted
    }

    Device(String id, String ownerId) {
        this.id = id;
        this.ownerId = ownerId;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + id + " of " + ownerId + "}";
    }
}
