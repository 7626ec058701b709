package com.alletix.download.bean;

/**
 * Posted when the system reports that the network connected or was lost.
 */
public class NetStateChanageEvent {
    boolean connected;

    public NetStateChanageEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
