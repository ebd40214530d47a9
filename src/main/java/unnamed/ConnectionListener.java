/*
 * GpsReader calls this only while still running, passing the exception message or "end of stream".
 */
package unnamed;

/** What GpsReader tells its owner when the link drops. */
public interface ConnectionListener {
    void connectionLost(String reason);
}
