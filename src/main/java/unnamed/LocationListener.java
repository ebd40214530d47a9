/*
 * Callback contract that passes a LocationStore to its implementer.
 */
package unnamed;

public interface LocationListener {
    void onLocation(LocationStore location);
}
