// Stand-in for ExoPlayer 2's Player (not served by any registry): the player the notification describes.
package com.google.android.exoplayer2;

public interface Player {
}
