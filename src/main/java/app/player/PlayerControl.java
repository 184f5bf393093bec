/*
 * Player abstraction: attach a MediaPlayerListener and a DataSource, prepare, then control
 * transport, position, rate, looping and volume, and end with stop, reset or release.
 */
package app.player;

import audio.DataSource;
import app.media.MediaPlayerListener;

public interface PlayerControl {
    void setListener(MediaPlayerListener listener);

    void prepare();

    Integer getDuration();

    Integer getCurrentPosition();

    void start();

    void pause();

    void seekTo(int position);

    boolean isPlaying();

    void setDataSource(DataSource source);

    void setPlaybackRate(float rate);

    void setLooping(boolean looping);

    void setVolume(float leftVolume, float rightVolume);

    void stop();

    void reset();

    void release();
}
