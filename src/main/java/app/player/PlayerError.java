package app.player;

/**
 * A failure a player reports to its MediaPlayerListener.
 */
public class PlayerError {
}
