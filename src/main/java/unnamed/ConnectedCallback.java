/*
 * Called once a provider's source is ready, as GpsReader does after opening its stream.
 */
package unnamed;

public interface ConnectedCallback {
    void connected();
}
