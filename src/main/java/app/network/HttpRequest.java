/*
 * Holds the fields of one HTTP exchange, and its Call subclass performs it. execute checks the URL
 * and method, picks the connection class by scheme and fills in Content-Type from the body when
 * needed. The connection class then opens the connection from this object's fields, execute writes
 * the body, and the status and stream are wrapped in an HttpResponse that owns the connection from
 * then on. Any failure after opening disconnects before the exception is thrown.
 */
package app.network;

import app.network.error.ConnectionException;
import app.network.error.NetworkException;
import app.network.http.ConnectionBase;
import app.network.http.HttpConnection;
import app.network.http.HttpsConnection;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.Locale;

/**
 * What the connection classes read to open a connection. Timeouts are in milliseconds
 * (0 means no timeout).
 */
public class HttpRequest {

    public String url;
    public HttpMethod method = HttpMethod.GET;
    public HttpHeaders headers;
    public RequestBody body;
    /**
     * Both timeouts are handed to the connection when it is opened.
     */
    public int connectTimeout;
    public int readTimeout;
    public boolean followRedirects = true;

    public enum HttpMethod {
        GET("GET"),
        POST("POST");

        /** The method name sent on the request line. */
        public final String value;

        HttpMethod(String value) {
            this.value = value;
        }
    }

    /**
     * A request that can run itself. execute() blocks, so call it off the main thread.
     */
    public static class Call extends HttpRequest {

        /**
         * Opens the connection (HttpsConnection for https URLs, HttpConnection for http), writes a
         * POST's body and returns the status with the body's stream. The caller closes the
         * response.
         *
         * @throws NetworkException    for a missing or unsupported URL or method, or when sending
         *                             the body or reading the status fails
         * @throws ConnectionException when the connection cannot be opened
         */
        public HttpResponse execute() throws NetworkException, ConnectionException {
            // Checked first, so a bad request fails before any connection exists and there is
            // nothing to disconnect.
            if (url == null || url.isEmpty()) {
                throw new NetworkException("url is empty");
            }
            if (method == null) {
                throw new NetworkException("method is null");
            }

            String lower = url.toLowerCase(Locale.ROOT);
            ConnectionBase connection;
            if (lower.startsWith("https://")) {
                connection = new HttpsConnection();
            } else if (lower.startsWith("http://")) {
                connection = new HttpConnection();
            } else {
                throw new NetworkException("unsupported url: " + url);
            }

            // Only a POST with a body writes one; a body on a GET is ignored.
            boolean sendBody = method == HttpMethod.POST && body != null;
            if (sendBody && body.contentType != null && !body.contentType.isEmpty()) {
                if (headers == null) {
                    headers = new HttpHeaders();
                }
                // The header map ignores case, so a caller's "content-type" counts as present and
                // is not overridden. The header is added to this request's own headers, which stay
                // changed after execute.
                if (!headers.values.containsKey("Content-Type")) {
                    headers.set("Content-Type", body.contentType);
                }
            }

            URLConnection urlConnection;
            try {
                // The connection class reads this request's fields, including the Content-Type
                // just added, so the header step has to come first.
                urlConnection = connection.openConnection(this);
            } catch (IOException | RuntimeException e) {
                // Disconnects whatever was opened before the failure is wrapped as
                // ConnectionException.
                disconnect(connection);
                throw new ConnectionException(e);
            }

            try {
                if (sendBody) {
                    OutputStream out = urlConnection.getOutputStream();
                    try {
                        // The body must be written before the status is read, because reading the
                        // status on an HttpURLConnection commits the request.
                        out.write(body.bytes());
                        out.flush();
                    } finally {
                        // Closed in finally so the stream is released even when the write fails;
                        // the IOException still reaches the outer catch.
                        out.close();
                    }
                }

                int status = connection.responseCode();
                InputStream stream = null;
                // HttpURLConnection.getInputStream throws for statuses of 400 and above, so every
                // non-2xx status reads the error stream instead; a 304, for example, usually has
                // none and gets the empty stream.
                if (status >= 200 && status < 300) {
                    stream = urlConnection.getInputStream();
                } else if (urlConnection instanceof HttpURLConnection) {
                    stream = ((HttpURLConnection) urlConnection).getErrorStream();
                }
                // The empty stream means callers never have to check for null.
                if (stream == null) {
                    stream = new ByteArrayInputStream(new byte[0]);
                }
                // From here on the response owns the connection, and the caller releases it with
                // close().
                return new HttpResponse(status, stream, connection);
            } catch (IOException | RuntimeException e) {
                disconnect(connection);
                // A ConnectionException means opening failed, while a NetworkException here means
                // sending the body or reading the status failed.
                throw new NetworkException(method.value + " " + url + " failed: " + e, e);
            }
        }

        /**
         * Drops a connection that failed. ConnectionBase.close is not used here: it reads the
         * input stream first, which would try the failed exchange again.
         */
        private static void disconnect(ConnectionBase connection) {
            // Reaches into the concrete classes because ConnectionBase offers only close.
            HttpURLConnection c = null;
            if (connection instanceof HttpsConnection) {
                c = ((HttpsConnection) connection).connection;
            } else if (connection instanceof HttpConnection) {
                c = ((HttpConnection) connection).connection;
            }
            if (c != null) {
                c.disconnect();
            }
        }
    }
}
