/*
 * Opens a plain HttpURLConnection from an HttpRequest. openConnection applies timeouts, the
 * redirect policy, the method and headers, enables output only for POST, connects, and keeps the
 * connection in a field. responseCode and close both use that field, so both must come after
 * openConnection. Calling responseCode first throws a NullPointerException, while close does
 * nothing.
 */
package app.network.http;

import android.os.Build;

import app.adapter.TestSuiteHelper;
import app.network.HttpHeaders;
import app.network.HttpRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class HttpConnection extends ConnectionBase {

    public HttpURLConnection connection;

    @Override
    public void close() throws IOException {
        if (connection != null) {
            try {
                // getInputStream can throw, for example on an error status, but the finally block
                // still disconnects.
                TestSuiteHelper.closeQuietly(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        }
    }

    @Override
    public int responseCode() throws IOException {
        return connection.getResponseCode();
    }

    @Override
    public URLConnection openConnection(HttpRequest request) throws IOException {
        URL url = new URL(request.url);
        connection =  (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(request.connectTimeout);
        connection.setReadTimeout(request.readTimeout);
        connection.setInstanceFollowRedirects(request.followRedirects);
        HttpRequest.HttpMethod method = request.method;
        connection.setRequestMethod(method.value);
        connection.setDoInput(true);
        connection.setDoOutput(method.equals(HttpRequest.HttpMethod.POST));

        HttpHeaders headers = request.headers;
        if (null != headers) {
            //API 19以上用第一个值重新设置Connection头
            List<String> conn = headers.values.get("Connection");
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && conn != null && !conn.isEmpty()) {
                headers.set("Connection", conn.get(0));
            }
            Map<String, String> headerMap = HttpHeaders.toMap(headers);
            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        connection.connect();
        return connection;
    }
}
