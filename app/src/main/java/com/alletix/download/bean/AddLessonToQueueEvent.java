/*
 * Mutable event that holds one CacheDbBean by reference, so later changes to that bean show
 * through it.
 */
package com.alletix.download.bean;

public class AddLessonToQueueEvent {
    CacheDbBean bean;

    public AddLessonToQueueEvent(CacheDbBean bean) {
        this.bean = bean;
    }

    public CacheDbBean getBean() {
        return bean;
    }

    public void setBean(CacheDbBean bean) {
        this.bean = bean;
    }
}
