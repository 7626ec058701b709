/*
 * Row model for a settings list, holding a title, whether the row has a switch, the switch state
 * and an optional size text. All four values are set by the constructor and can be changed through
 * setters.
 */
package com.alletix.icouse.bean;

public class SettingData {
    private String title;//标题
    private boolean hadSwitch;//开关是否存在
    private boolean isOpen;//是否打开开关
    /**
     * SettingAdapter shows this only when it is non-null and hadSwitch is false; otherwise it is
     * hidden.
     */
    private String memorySize;//缓存的大小

    public SettingData(String title, boolean hadSwitch, boolean isOpen, String memorySize) {
        this.title = title;
        this.hadSwitch = hadSwitch;
        this.isOpen = isOpen;
        this.memorySize = memorySize;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isHadSwitch() {
        return hadSwitch;
    }

    public void setHadSwitch(boolean hadSwitch) {
        this.hadSwitch = hadSwitch;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public String getMemorySize() {
        return memorySize;
    }

    public void setMemorySize(String memorySize) {
        this.memorySize = memorySize;
    }
}
