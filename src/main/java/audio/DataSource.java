package audio;

/**
 * What a PlayerControl plays.
 */
public class DataSource {
}
