/*
 * CommandQueue's worker thread calls process for each queued object, one at a time.
 */
package unnamed;

public interface Processor {
    void process(Object data);
}
