// Stand-in for ijkplayer's video widget (not served). A player is a renderer and is not rebuilt:
// this View draws no picture. It opens the playlist it is given (a file or an http(s) URL; an
// rtmp stream is taken as live), reads its length from the #EXTINF lines, and keeps the state,
// position and speed of playback against the clock. Prepared, seek complete, completion and
// error (what -10000 when the stream can't be read) reach the listeners on the main looper,
// after the call that caused them returns.
package tv.danmaku.ijk.media.widget.media;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class IjkVideoView extends FrameLayout {
    private static final int IDLE = 0, PREPARING = 1, PREPARED = 2, PLAYING = 3, PAUSED = 4, COMPLETED = 5, ERROR = -1;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final IMediaPlayer player = new IMediaPlayer() {
        @Override
        public void start() {
            IjkVideoView.this.start();
        }
    };
    private IMediaPlayer.OnPreparedListener onPrepared;
    private IMediaPlayer.OnSeekCompleteListener onSeekComplete;
    private IMediaPlayer.OnCompletionListener onCompletion;
    private IMediaPlayer.OnErrorListener onError;

    private String path;
    private int state = IDLE;
    private boolean startWhenPrepared;
    /** 0 for a live stream. */
    private int duration;
    private int position;
    private long playingSince;
    private float speed = 1f;
    private int render;
    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            position = duration;
            state = COMPLETED;
            if (onCompletion != null) onCompletion.onCompletion(player);
        }
    };

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /** The source being played, as it was given. */
    public String getVideoPath() {
        return path;
    }

    public void setVideoURI(Uri uri) {
        setVideoPath("file".equals(uri.getScheme()) ? uri.getPath() : uri.toString());
    }

    public void setVideoPath(final String source) {
        release(false);
        path = source;
        state = PREPARING;
        new Thread("ijk-open") {
            @Override
            public void run() {
                final int length = open(source);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!source.equals(path) || state != PREPARING) return;
                        if (length < 0) {
                            state = ERROR;
                            // The listener's boolean answer is ignored here, whereas ijkplayer's
                            // widget shows an error dialog when the listener returns false.
                            if (onError != null) onError.onError(player, IMediaPlayer.MEDIA_ERROR_IJK_PLAYER, 0);
                            return;
                        }
                        duration = length;
                        state = PREPARED;
                        if (onPrepared != null) onPrepared.onPrepared(player);
                        if (startWhenPrepared) IjkVideoView.this.start();
                    }
                });
            }
        }.start();
    }

    /** The stream's length in ms: 0 when live, -1 when it can't be read. */
    private static int open(String source) {
        if (source.startsWith("rtmp://")) return 0;
        try {
            InputStream in;
            if (source.startsWith("http://") || source.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return -1;
                in = connection.getInputStream();
            } else {
                in = new FileInputStream(new File(source));
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
            double seconds = 0;
            boolean ended = false;
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("#EXTINF:")) seconds += Double.parseDouble(line.substring(8).split(",")[0]);
                if (line.startsWith("#EXT-X-ENDLIST")) ended = true;
            }
            reader.close();
            return ended ? (int) (seconds * 1000) : 0;
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
    }

    public void start() {
        if (state == PREPARED || state == PAUSED || state == COMPLETED) {
            if (state == COMPLETED) position = 0;
            state = PLAYING;
            playingSince = SystemClock.uptimeMillis();
            scheduleCompletion();
        } else {
            startWhenPrepared = true;
        }
    }

    public void pause() {
        if (state == PLAYING) {
            position = getCurrentPosition();
            state = PAUSED;
            main.removeCallbacks(complete);
        }
        startWhenPrepared = false;
    }

    public boolean isPlaying() {
        return state == PLAYING;
    }

    public int getDuration() {
        // Outside a playback state this gives 0, whereas ijkplayer's widget gives -1.
        return state == PREPARED || state == PLAYING || state == PAUSED || state == COMPLETED ? duration : 0;
    }

    public int getCurrentPosition() {
        if (state != PLAYING) return position;
        int now = position + (int) ((SystemClock.uptimeMillis() - playingSince) * speed);
        return duration > 0 ? Math.min(now, duration) : now;
    }

    /**
     * A seek is taken at once in any state and always reports seek complete, unlike ijkplayer's
     * widget, which keeps a seek made before the player is prepared and applies it once preparing
     * ends.
     */
    public void seekTo(int ms) {
        boolean playing = state == PLAYING;
        position = duration > 0 ? Math.max(0, Math.min(ms, duration)) : Math.max(0, ms);
        if (playing) {
            playingSince = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekComplete != null) onSeekComplete.onSeekComplete(player);
            }
        });
    }

    public void setspeed(float newSpeed) {
        if (state == PLAYING) {
            position = getCurrentPosition();
            playingSince = SystemClock.uptimeMillis();
        }
        speed = newSpeed;
        if (state == PLAYING) scheduleCompletion();
    }

    public float getSpeed() {
        return speed;
    }

    private void scheduleCompletion() {
        main.removeCallbacks(complete);
        if (duration > 0) main.postDelayed(complete, (long) ((duration - position) / speed));
    }

    public void stopPlayback() {
        release(true);
    }

    public void release(boolean clearTargetState) {
        main.removeCallbacks(complete);
        state = IDLE;
        position = 0;
        duration = 0;
        if (clearTargetState) startWhenPrepared = false;
    }

    public void releaseWithoutStop() {
        release(false);
    }

    public void setRender(int render) {
        // Only the number is kept and no surface or texture view is made, unlike ijkplayer's
        // widget, which builds the render view that the number selects.
        this.render = render;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        onSeekComplete = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletion = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onError = listener;
    }
}
