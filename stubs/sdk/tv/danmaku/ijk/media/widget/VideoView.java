// Stand-in for ijkplayer's sample video widget (not served); it works as IjkVideoView does.
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.util.AttributeSet;

import tv.danmaku.ijk.media.widget.media.IjkVideoView;

public class VideoView extends IjkVideoView {
    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
