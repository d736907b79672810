/*
 * Checks that HttpConnection.close disconnects even when the server has returned an error status.
 */
package app.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.HttpURLConnection;

import app.network.HttpRequest;
import testsupport.SuiteEnv;

/** Jobs 2 and 6 talk to the server through HttpConnection; an error status still releases it. */
@RunWith(RobolectricTestRunner.class)
public class HttpConnectionTest {
    /**
     * The rule supplies the local server whose base URL the request uses.
     */
    @Rule
    public final SuiteEnv env = new SuiteEnv();

    @Test
    public void closeAfterErrorStatusDisconnects() throws Exception {
        HttpRequest request = new HttpRequest();
        // An unknown key makes the server answer 404.
        request.url = env.server.getBaseUrl() + "/ts/init?k=no-such-key";
        HttpConnection connection = new HttpConnection();
        // The underlying connection is kept so that it can be inspected after close.
        HttpURLConnection opened = (HttpURLConnection) connection.openConnection(request);
        assertEquals(404, connection.responseCode());
        // close may throw, because an error response has no input stream. The disconnect is
        // checked after the throw all the same.
        try {
            connection.close();
        } catch (IOException expected) {
            // the error status has no input stream
        }
        // A null error stream here shows the connection was disconnected, even though the status
        // was an error.
        assertNull(opened.getErrorStream());
    }
}
