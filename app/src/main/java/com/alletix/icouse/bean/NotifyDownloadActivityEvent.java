/*
 * Marker type with no fields; an instance carries only its type.
 */
package com.alletix.icouse.bean;

public class NotifyDownloadActivityEvent {
}
