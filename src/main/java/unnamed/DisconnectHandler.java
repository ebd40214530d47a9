/*
 * TrackerMidlet implements this by passing the callback to the current Channel.
 */
package unnamed;

public interface DisconnectHandler {
    /** Stops the running receiver, if any, then calls back. */
    void disconnect(DisconnectedCallback callback);
}
