// Stand-in for ExoPlayer 2's MediaItem (not served by any registry): the address of what to play.
package com.google.android.exoplayer2;

public class MediaItem {
    public final String uri;

    private MediaItem(String uri) {
        this.uri = uri;
    }

    public static MediaItem fromUri(String uri) {
        return new MediaItem(uri);
    }
}
