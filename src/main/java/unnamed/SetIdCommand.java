/*
 * Handles SETID by taking the id and password from the second and third response elements. It
 * starts the dispatcher, queues a login with them, and returns a new Response.
 */
package unnamed;

public final class SetIdCommand extends NamedTask {

    public SetIdCommand() {
        super("SETID");
    }

    public final Response handleResponse(Object[] response) {
        Log.log(5, "CommandSetID");
        trace(
                "CommandSetID");
        String id, pass;
        id = response[1].toString();
        pass = response[2].toString();
        Log.log(5, "id " + id);
        CommandDispatcher.start();
        CommandDispatcher.register(new LoginRequest(id, pass,
                ServiceController.getInstance()));
        return new Response();
    }
}
