/*
 * Invoked after a source stops; GpsReader.stop calls it right after closing its connection.
 */
package unnamed;

public interface DisconnectedCallback {
    void disconnected();
}
