package com.alletix.download.bean;

/**
 * Posted after a queued lesson is deleted, so the queue can go on with the next one.
 */
public class DeleteAndRunEvent {
    String courseId;
    String lessonId;

    public DeleteAndRunEvent(String courseId, String lessonId) {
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
