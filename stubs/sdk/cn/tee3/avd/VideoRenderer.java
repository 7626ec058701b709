// Stand-in for the tee3 room SDK (not served). A renderer is not rebuilt: this View shows a plain
// grey field while a video is attached to it, and black otherwise.
package cn.tee3.avd;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class VideoRenderer extends View {
    private String deviceId;

    public VideoRenderer(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    /** The device whose video it shows, or null. */
    public String getDeviceId() {
        return deviceId;
    }

    void attach(String id) {
        deviceId = id;
        setBackgroundColor(id == null ? Color.BLACK : Color.DKGRAY);
    }
}
