/*
 * Queues a DEBUGINFO message carrying free text. The request is three lines: the command word, the
 * user id and the detail.
 */
package unnamed;

/** Sends debug information to the server. */
public final class DebugInfoRequest extends CountedTask {
    public String detail;

    public DebugInfoRequest(String detail) {
        super("DEBUGINFO");
        this.detail = detail;
    }

    public final String getName() {
        return "DEBUGINFO";
    }

    public final Response getRequest() {
        Response r = new Response();
        r.addLine("DEBUGINFO");
        r.addLine(userId);
        r.addLine(detail);
        return r;
    }

    /**
     * The status word sits at index 2. OK, ERR and any other value all end the same way, with an
     * empty response.
     */
    public final Response run(Object[] args) {
        String status = args[2].toString();
        if (status.equals("OK")) {
        } else if (status.equals("ERR")) {
        }
        return new Response();
    }
}
