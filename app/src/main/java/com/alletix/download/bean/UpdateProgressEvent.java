/*
 * Mutable event reporting download progress for one lesson: a float progress, the last file name,
 * and the course and lesson ids; every field has a setter.
 */
package com.alletix.download.bean;

public class UpdateProgressEvent {
    float progress;
    String lastFileName;
    String courseId;
    String lessonId;

    /**
     * Order is progress, file name, course id, lesson id; the ids are both Strings, so swapping
     * them still compiles.
     */
    public UpdateProgressEvent(float progress, String lastFileName, String courseId, String lessonId) {
        this.progress = progress;
        this.lastFileName = lastFileName;
        this.courseId = courseId;
        this.lessonId = lessonId;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public String getLastFileName() {
        return lastFileName;
    }

    public void setLastFileName(String lastFileName) {
        this.lastFileName = lastFileName;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }
}
