package com.alletix.download.bean;

/**
 * Posted when the download of a lesson fails.
 */
public class DownloadFailEvent {
    String courseId;
    String lessonId;

    public DownloadFailEvent(String courseId, String lessonId) {
        this.courseId = courseId;
        this.lessonId = lessonId;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getLessonId() {
        return lessonId;
    }
}
