/*
 * Plain data holder for one lesson video download: identifiers, storage paths, a progress marker,
 * display data, the owning user and an int state. No method checks or derives anything; each
 * getter returns exactly what the matching setter or constructor stored. Implementing Serializable
 * lets a whole record be written to an object stream or put into an Android Bundle or Intent.
 */
package com.alletix.download.bean;

import java.io.Serializable;

public class CacheDbBean implements Serializable{
    /*
    课程 id
     */
    private String courseId;
    /*
    lessonId
     */
    private String lessonId;
    /*
    basePath
     */
    private String basePath;
    /*
    m3u8Path
     */
    private String m3u8Path;
    /*
    最后一个下载好的ts文件名
     */
    private String lastTsName;

    /*
    vid
     */
    private String vid;

    /**
     * 课程标题
     */
    private String title;
    /**
     * 视频清晰度
     */
    private int definition;
    /**
     * 视频占用空间
     */
    private String memory;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 用户id,
     */
    private String userId;


    public String getMemory() {
        return memory;
    }

    public void setMemory(String memory) {
        this.memory = memory;
    }

    public int getDefinition() {
        return definition;
    }

    /**
     * No range is checked; any int is kept as given, and 0 is the value left by the empty
     * constructor.
     */
    public void setDefinition(int definition) {
        this.definition = definition;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Takes eleven values with state after memory and before userId; nine of them are Strings, so
     * two swapped String arguments still compile and land in the wrong fields. No argument is
     * checked for null.
     */
    public CacheDbBean(String courseId, String lessonId, String basePath, String m3u8Path, String lastTsName, String vid, String title, int definition, String memory, int state,String userId) {
        this.courseId = courseId;
        this.lessonId = lessonId;
        this.basePath = basePath;
        this.m3u8Path = m3u8Path;
        this.lastTsName = lastTsName;
        this.vid = vid;
        this.title = title;
        this.definition = definition;
        this.memory = memory;
        this.state = state;
        this.userId = userId;
    }

    /**
     * Leaves every String field null and definition and state at 0 until the setters fill them.
     */
    public CacheDbBean() {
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

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public String getM3u8Path() {
        return m3u8Path;
    }

    public void setM3u8Path(String m3u8Path) {
        this.m3u8Path = m3u8Path;
    }

    public String getLastTsName() {
        return lastTsName;
    }

    public void setLastTsName(String lastTsName) {
        this.lastTsName = lastTsName;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    private int state;

    @Override
    public String toString() {
        // Prints every field with Strings in single quotes, so a null field shows as 'null'; the
        // class does not override equals or hashCode, so two beans with the same values are still
        // different objects in collections.
        return "CacheDbBean{" +
                "courseId='" + courseId + '\'' +
                ", lessonId='" + lessonId + '\'' +
                ", basePath='" + basePath + '\'' +
                ", m3u8Path='" + m3u8Path + '\'' +
                ", lastTsName='" + lastTsName + '\'' +
                ", vid='" + vid + '\'' +
                ", title='" + title + '\'' +
                ", definition=" + definition +
                ", memory='" + memory + '\'' +
                ", userId='" + userId + '\'' +
                ", state=" + state +
                '}';
    }
}
