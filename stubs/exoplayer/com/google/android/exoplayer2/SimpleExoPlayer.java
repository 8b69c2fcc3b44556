// Stand-in for ExoPlayer 2's SimpleExoPlayer (not served by any registry): hands playback of the media item
// to android.media.MediaPlayer, which streams the address, and starts it once prepared when play-when-ready is set.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.io.IOException;

public class SimpleExoPlayer implements Player {
    private MediaPlayer mediaPlayer;
    private MediaItem mediaItem;
    private boolean playWhenReady;
    private boolean prepared;

    public static class Builder {
        /**
         * The builder ignores its context, renderers factory and track selector, unlike
         * ExoPlayer's, which uses them to set up rendering and track selection.
         */
        public Builder(Context context, RenderersFactory renderersFactory) {
        }

        public Builder setTrackSelector(TrackSelector trackSelector) {
            return this;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }

    public void setForegroundMode(boolean foregroundMode) {
        // MediaPlayer keeps its resources until released either way.
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public void prepare() {
        releaseMediaPlayer();
        MediaPlayer player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build());
        player.setOnPreparedListener(preparedPlayer -> {
            prepared = true;
            if (playWhenReady) {
                preparedPlayer.start();
            }
        });
        try {
            player.setDataSource(mediaItem.uri);
        } catch (IOException e) {
            player.release();
            return;
        }
        mediaPlayer = player;
        player.prepareAsync();
    }

    /**
     * Setting false does not pause a started MediaPlayer, whereas ExoPlayer pauses playback.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (playWhenReady && prepared) {
            mediaPlayer.start();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public void stop() {
        releaseMediaPlayer();
    }

    public void release() {
        releaseMediaPlayer();
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }
}
