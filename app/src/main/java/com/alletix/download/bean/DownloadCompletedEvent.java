package com.alletix.download.bean;

/**
 * Posted when every segment of a lesson is on disk.
 */
public class DownloadCompletedEvent {
    String courseId;
    String lessonId;

    public DownloadCompletedEvent(String courseId, String lessonId) {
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
