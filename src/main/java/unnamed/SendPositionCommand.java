/*
 * Built with the LocationStore that names the record stores. getRequest returns null when nothing
 * is stored; otherwise it returns a RecordStoreSource that carries the header lines and then the
 * records. run reads the server's reply rows.
 */
package unnamed;

/**
 * Sends every stored position as one request: the command name, the id and the trip distance since
 * the last send, then the records. An OK deletes exactly the records that went out.
 */
public final class SendPositionCommand extends CountedTask {
    public LocationStore parser;
    public RecordStoreSource source = null;
    public long distance;

    /** A position with a fix is stored first, so it goes out with the others. */
    public SendPositionCommand(LocationStore parser, LocationStore position) {
        super("POSITIONS");
        this.parser = parser;
        // Set to unlimitedRetries, so stored positions keep waiting until the server takes them.
        retries = unlimitedRetries;
        if (position != null && position.fixStatus != 0) {
            RecordStoreManager.storeObject(position);
        }
        distance = DistanceTracker.getInstance().takeDistance();
    }

    public final String getName() {
        return "POSITIONS";
    }

    public final Response getRequest() {
        // null tells the caller there is nothing to send.
        if (!RecordStoreManager.hasRecords(parser)) {
            return null;
        }
        source = new RecordStoreSource(parser);
        source.addLine("POSITIONS");
        source.addLine(userId);
        source.addLine(String.valueOf(distance));
        return source;
    }

    public final Response run(Object[] lines) {
        // The third reply field is the status; anything other than OK keeps the records for a
        // later send.
        if (lines[2].toString().equals("OK")) {
            RecordStoreManager.deleteObjects(parser, source.recordSlots);
        }
        // An empty Response yields only the end marker.
        return new Response();
    }
}
