/*
 * Field-less event; its class is the only information it carries.
 */
package com.alletix.download.bean;

public class StopDownloadServiceEvent {
    public StopDownloadServiceEvent() {
    }
}
