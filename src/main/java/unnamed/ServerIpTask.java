/*
 * A task that sends three server hosts to the server. retries is set to unlimitedRetries, and
 * timeout gives a longer wait after every third attempt.
 */
package unnamed;

public final class ServerIpTask extends CountedTask {
    public String primaryIp;
    public String secondaryIp;
    public String tertiaryIp;
    public int retryCount = 0;

    public ServerIpTask(String primaryHost, String secondaryHost, String tertiaryHost) {
        super("SRVIP");
        primaryIp = primaryHost;
        secondaryIp = secondaryHost;
        tertiaryIp = tertiaryHost;
        // unlimitedRetries and retries come from CountedTask, so retry handling is decided there.
        retries = unlimitedRetries;
    }

    public final String getName() {
        return "SRVIP";
    }

    /**
     * Each call advances a counter that wraps at 3. Calls 1 and 2 return 10000, call 3 returns
     * 300000 and resets the counter, and call 4 returns 10000 again.
     */
    public final int timeout() {
        retryCount++;
        if (retryCount >= 3) {
            retryCount = 0;
            return 300000;
        } else {
            return 10000;
        }
    }

    /**
     * Request layout: command name, userId, "yes", then the three hosts in order.
     */
    public final Response getRequest() {
        Response response = new Response();

        response.addLine("SRVIP");
        response.addLine(userId);
        response.addLine("yes");
        response.addLine(primaryIp);
        response.addLine(secondaryIp);
        response.addLine(tertiaryIp);

        return response;
    }

    public final Response run(Object arguments[]) {
        if (arguments[2].toString().equals("OK")) {
        } else if (arguments[2].toString().equals("ERR")) {
        }
        return new Response();
    }
}
