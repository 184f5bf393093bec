/*
 * Names the three actions that can be applied to audio playback.
 */
package audio;

public enum PlaybackAction {
    RELEASE,
    LOOP,
    STOP
}
