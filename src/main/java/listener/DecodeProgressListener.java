package listener;

/**
 * Asked by the imager during a decode whether to go on; false ends the decode.
 */
public interface DecodeProgressListener {
    boolean onKeepGoingCallback();

    boolean onMultiReadCallback();
}
