package com.alletix.icouse.bean;

/**
 * Asks the download manager to expand or collapse the finished lessons of a course.
 */
public class ShowLessonEvent {
    String courseId;
    String courseTitle;
    boolean toShow;

    public ShowLessonEvent(String courseId, String courseTitle, boolean toShow) {
        this.courseId = courseId;
        this.courseTitle = courseTitle;
        this.toShow = toShow;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public boolean isToShow() {
        return toShow;
    }
}
