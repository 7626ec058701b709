// Stand-in for ijkplayer (not served). A player is a renderer and is not rebuilt here: there are
// no native libraries to load; the widgets keep the playback state themselves.
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer {
    /** The library loader is ignored: nothing native is loaded. */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }
}
