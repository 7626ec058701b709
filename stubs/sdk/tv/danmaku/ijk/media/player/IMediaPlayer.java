// Stand-in for ijkplayer (not served): the player handed to the listeners.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
    /** What of onError: the player could not open or read the stream. */
    int MEDIA_ERROR_IJK_PLAYER = -10000;

    void start();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
