package com.alletix.download.bean;

/**
 * A lesson's cache progress for the page; -1 means the cache was removed.
 */
public class UpdateProgressToH5Event {
    float progress;
    String courseId;
    String lessonId;

    public UpdateProgressToH5Event(float progress, String courseId, String lessonId) {
        this.progress = progress;
        this.courseId = courseId;
        this.lessonId = lessonId;
    }

    public float getProgress() {
        return progress;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getLessonId() {
        return lessonId;
    }
}
