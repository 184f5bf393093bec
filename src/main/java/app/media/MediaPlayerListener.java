/*
 * Callback contract reporting either a PlayerError or a prepared MediaPlayer.
 */
package app.media;

import android.media.MediaPlayer;

import app.player.PlayerError;

public interface MediaPlayerListener {
    void onError(PlayerError error);

    void onPrepared(MediaPlayer player);
}
