/*
 * Immutable event naming a course, lesson and base path plus an onlyOne flag; all four fields are
 * set only in the constructor and have no setters.
 */
package com.alletix.download.bean;

public class DownloadChanageEvent {
    String courseId;
    String lessonId;
    String basePath;
    boolean onlyOne;

    public DownloadChanageEvent(String courseId, String lessonId, String basePath, boolean onlyOne) {
        this.courseId = courseId;
        this.lessonId = lessonId;
        this.basePath = basePath;
        this.onlyOne = onlyOne;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getLessonId() {
        return lessonId;
    }

    public String getBasePath() {
        return basePath;
    }

    public boolean isOnlyOne() {
        return onlyOne;
    }
}
