/*
 * Pairs a lesson id with its request URL and a downloading flag that neither constructor sets, so
 * every new instance starts with the flag false.
 */
package com.alletix.download.bean;

public class LessonBean {
    private String lessonId;
    private String lessonRequestUrl;
    private boolean isDownloading;


    public LessonBean(String lessonId, String lessonRequestUrl) {
        this.lessonId = lessonId;
        this.lessonRequestUrl = lessonRequestUrl;
    }

    /**
     * Leaves both Strings null; they must be set through the setters.
     */
    public LessonBean() {
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getLessonRequestUrl() {
        return lessonRequestUrl;
    }

    public void setLessonRequestUrl(String lessonRequestUrl) {
        this.lessonRequestUrl = lessonRequestUrl;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }
}
