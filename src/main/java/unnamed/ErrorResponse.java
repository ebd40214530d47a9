/*
 * Builds a three-line reply: request id, "ERR", and the unknown command's name.
 */
package unnamed;

public final class ErrorResponse
    extends Response {
  public ErrorResponse(String requestId, String commandName) {
    addLine(requestId);
    addLine("ERR");
    addLine("UNKNOWN_COMMAND: " + commandName);
  }
}
