/*
 * Progress update holding a course id, a lesson id, a long position and a state string, all fixed
 * at construction. Only getters are exposed, but the fields are package-private, so code in the
 * same package can still change them.
 */
package com.alletix.icouse.bean;

public class UpdatePlayProgressEvent {
    String currCourseId;
    String currLessonId;
    long position;
    String state;

    public UpdatePlayProgressEvent(String currCourseId, String currLessonId, long position, String state) {
        this.currCourseId = currCourseId;
        this.currLessonId = currLessonId;
        this.position = position;
        this.state = state;
    }

    public String getCurrCourseId() {
        return currCourseId;
    }

    public String getCurrLessonId() {
        return currLessonId;
    }

    public long getPosition() {
        return position;
    }

    public String getState() {
        return state;
    }
}
