/*
 * Wraps one View in a public, non-final field set by the constructor.
 */
package com.alletix.icouse.bean;

import android.view.View;

public class RemoveViewEvent {
    public View view;
    public RemoveViewEvent(View view) {
        this.view=view;
    }
}
