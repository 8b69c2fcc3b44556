/*
 * Holds one shared connection to the audio player service and the URL it should play. A caller
 * sets url and then binds with connection; once the bind completes, the binder gives the service
 * and playback of url starts. On disconnect, playback stops and both the service and connection
 * fields are set to null.
 */
package app.player.notification;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zalraren.imnews.mbcnews.player.AudioPlayerService;

public class PlaybackConnector {
    public static PlaybackConnector instance;
    public AudioPlayerService service;
    /**
     * Set this before binding; onServiceConnected reads it when it starts playback.
     */
    public String url;

    /**
     * Creates the instance on first call and returns the same one after that.
     */
    public static PlaybackConnector getInstance() {
        if (instance == null) {
            instance = new PlaybackConnector();
        }

        return instance;
    }

    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the service's local binder type, so the service must run in
            // this process.
            AudioPlayerService.LocalBinder localBinder = (AudioPlayerService.LocalBinder) service;
            PlaybackConnector.this.service = localBinder.getService();
            if (PlaybackConnector.this.service != null) {
                PlaybackConnector.this.service.startPlayNetworkAudio(PlaybackConnector.this.url);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (PlaybackConnector.this.service != null) {
                PlaybackConnector.this.service.stop();
            }
            PlaybackConnector.this.connection = null;
            PlaybackConnector.this.service = null;
        }
    };
}
