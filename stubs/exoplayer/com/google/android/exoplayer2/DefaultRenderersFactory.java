// Stand-in for ExoPlayer 2's DefaultRenderersFactory (not served by any registry): android.media.MediaPlayer
// does the decoding and rendering, so it carries nothing.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory implements RenderersFactory {
    public DefaultRenderersFactory(Context context) {
    }
}
