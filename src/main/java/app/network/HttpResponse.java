package app.network;

import app.network.http.ConnectionBase;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

/**
 * The status and body of one executed request. The body's stream is the connection's input
 * stream for a 2xx status, otherwise its error stream (an empty stream when there is none).
 * close() closes the stream and releases the connection.
 */
public class HttpResponse {

    public final int statusCode;
    public final Body body;

    private final ConnectionBase connection;
    private final URLConnection urlConnection;

    public HttpResponse(int statusCode, InputStream stream, ConnectionBase connection,
                        URLConnection urlConnection) {
        this.statusCode = statusCode;
        this.body = new Body(stream);
        this.connection = connection;
        this.urlConnection = urlConnection;
    }

    /** Never throws; closing twice is harmless. */
    public void close() {
        if (body.stream != null) {
            try {
                body.stream.close();
            } catch (IOException ignored) {
            }
        }
        boolean success = statusCode >= 200 && statusCode < 300;
        if (connection != null && success) {
            try {
                connection.close();
                return;
            } catch (IOException | RuntimeException ignored) {
                // fall through to disconnect
            }
        }
        // The connection classes read getInputStream before disconnecting, which throws for a
        // non-2xx status and would skip the disconnect; disconnect directly instead.
        if (urlConnection instanceof HttpURLConnection) {
            ((HttpURLConnection) urlConnection).disconnect();
        }
    }

    public static class Body {
        public final InputStream stream;

        public Body(InputStream stream) {
            this.stream = stream;
        }
    }
}
