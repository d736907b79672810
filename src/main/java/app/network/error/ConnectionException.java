/*
 * An IOException subtype whose single constructor only wraps a cause.
 */
package app.network.error;

import java.io.IOException;

public class ConnectionException extends IOException {
    public ConnectionException(Throwable cause) {
        super(cause);
    }
}
