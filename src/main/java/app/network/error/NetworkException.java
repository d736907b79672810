/*
 * An IOException subtype whose three constructors pass a message, a cause or both straight to
 * IOException.
 */
package app.network.error;

import java.io.IOException;

public class NetworkException extends IOException {
    public NetworkException(String message) {
        super(message);
    }

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }

    public NetworkException(Throwable cause) {
        super(cause);
    }
}
