/*
 * Sends one position under the command name CURPOS through RecordsRequest.
 */
package unnamed;

/** Sends the position the server asked for with GETCURPOS. */
public final class RequestPositionCommand extends RecordsRequest {
    public RequestPositionCommand(LocationStore location) {
        super("CURPOS", location);
    }
}
