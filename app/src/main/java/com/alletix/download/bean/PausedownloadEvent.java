/*
 * Carries the course and lesson ids of the lesson to pause. Both are set once in the constructor
 * and are only read after that.
 */
package com.alletix.download.bean;

/**
 * Asks the download service to pause one lesson.
 */
public class PausedownloadEvent {
    String courseId;
    String lessonId;

    public PausedownloadEvent(String courseId, String lessonId) {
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
