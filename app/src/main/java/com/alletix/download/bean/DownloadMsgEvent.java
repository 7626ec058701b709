/*
 * Event wrapping a CacheDbBean with an onlyOne flag that stays changeable after construction.
 */
package com.alletix.download.bean;

public class DownloadMsgEvent {
    CacheDbBean bean;
    boolean onlyOne ;

    public boolean isOnlyOne() {
        return onlyOne;
    }

    public void setOnlyOne(boolean onlyOne) {
        this.onlyOne = onlyOne;
    }

    public DownloadMsgEvent(CacheDbBean bean, boolean onlyOne){
        this.bean = bean;
        this.onlyOne = onlyOne;
    }

    /**
     * Leaves onlyOne at its Java default, false.
     */
    public DownloadMsgEvent(CacheDbBean bean) {
        this.bean = bean;
    }

    public CacheDbBean getBean() {
        return bean;
    }

    public void setBean(CacheDbBean bean) {
        this.bean = bean;
    }
}
