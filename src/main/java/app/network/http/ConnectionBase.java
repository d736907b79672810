package app.network.http;

import app.network.HttpRequest;

import java.io.IOException;
import java.net.URLConnection;

/**
 * One connection for one request: openConnection opens and connects it from the request's URL,
 * timeouts, redirect setting, method and headers; responseCode and close then act on it.
 */
public abstract class ConnectionBase {

    /** Releases the connection; does nothing before openConnection. */
    public abstract void close() throws IOException;

    /** The HTTP status of the opened connection. */
    public abstract int responseCode() throws IOException;

    /** Opens and connects; request properties are all set before connecting. */
    public abstract URLConnection openConnection(HttpRequest request) throws IOException;
}
