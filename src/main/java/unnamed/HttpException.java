/*
 * A checked exception that carries only a message string.
 */
package unnamed;

public final class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }
}
