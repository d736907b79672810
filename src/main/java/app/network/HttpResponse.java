/*
 * Pairs a status code with the body stream and the connection that produced it.
 * HttpRequest.Call.execute builds it, and the caller must call close when done, which closes the
 * stream and then the connection.
 */
package app.network;

import app.network.http.ConnectionBase;

import java.io.IOException;
import java.io.InputStream;

/**
 * The status and body of one executed request. The body's stream is the connection's input
 * stream for a 2xx status, otherwise its error stream (an empty stream when there is none).
 * close() closes the stream and releases the connection.
 */
public class HttpResponse {

    public final int statusCode;
    public final Body body;

    private final ConnectionBase connection;

    public HttpResponse(int statusCode, InputStream stream, ConnectionBase connection) {
        this.statusCode = statusCode;
        this.body = new Body(stream);
        this.connection = connection;
    }

    /** Never throws; closing twice is harmless. */
    public void close() {
        // Each step swallows its own failure, so the connection is always released even when
        // closing the stream fails.
        if (body.stream != null) {
            try {
                body.stream.close();
            } catch (IOException ignored) {
            }
        }
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException | RuntimeException ignored) {
                // a non-2xx status fails the input stream; the connection is released anyway
            }
        }
    }

    public static class Body {
        public final InputStream stream;

        public Body(InputStream stream) {
            this.stream = stream;
        }
    }
}
