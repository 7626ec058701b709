/*
 * Holds two booleans recording whether a local view and a remote view are shown. The single
 * constructor overwrites the false initializers, so both values come from the caller, and setters
 * can change them later.
 */
package com.alletix.icouse.bean;

public class ChanageDanMuAndGiftEvent {
    private boolean localViewIsShow = false;
    private boolean remoteViewIsShow = false;
    public ChanageDanMuAndGiftEvent(boolean localViewIsShow, boolean remoteViewIsShow) {
        this.localViewIsShow = localViewIsShow;
        this.remoteViewIsShow = remoteViewIsShow;

    }

    public boolean isLocalViewIsShow() {
        return localViewIsShow;
    }

    public void setLocalViewIsShow(boolean localViewIsShow) {
        this.localViewIsShow = localViewIsShow;
    }

    public boolean isRemoteViewIsShow() {
        return remoteViewIsShow;
    }

    public void setRemoteViewIsShow(boolean remoteViewIsShow) {
        this.remoteViewIsShow = remoteViewIsShow;
    }
}
