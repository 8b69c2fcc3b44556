// Stand-in for ExoPlayer 2's DefaultTrackSelector (not served by any registry): android.media.MediaPlayer
// picks the stream's track itself, so it carries nothing.
package com.google.android.exoplayer2.trackselection;

import android.content.Context;

public class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector(Context context) {
    }
}
