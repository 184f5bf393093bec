/*
 * Lists the two kinds of audio player the program can choose between.
 */
package audio;

public enum AudioPlayerType {
    MEDIA_PLAYER,
    LOW_LATENCY
}
