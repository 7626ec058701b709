// Stand-in for ijkplayer's sample widget (not served): the type of a field the app never sets.
package tv.danmaku.ijk.media.widget;

public class MediaController {
}
