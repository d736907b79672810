/*
 * Opens an HttpsURLConnection from an HttpRequest with the same steps as the plain HTTP version.
 * It also turns caching off and, below LOLLIPOP, installs a CompatSslSocketFactory. openConnection
 * stores the connection in a field that responseCode and close use afterwards. Calling
 * responseCode before openConnection throws a NullPointerException, and close before it does
 * nothing.
 */
package app.network.http;

import android.os.Build;

import app.adapter.TestSuiteHelper;
import app.network.HttpHeaders;
import app.network.HttpRequest;
import app.network.ssl.CompatSslSocketFactory;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public final class HttpsConnection extends ConnectionBase {

    public HttpsURLConnection connection;

    @Override
    public void close() throws IOException {
        if(connection != null) {
            try {
                // If reading the stream throws, as it can on an error status, the connection is
                // still disconnected.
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
        connection = (HttpsURLConnection) url.openConnection();
        connection.setConnectTimeout(request.connectTimeout);
        connection.setReadTimeout(request.readTimeout);
        connection.setInstanceFollowRedirects(request.followRedirects);
        HttpRequest.HttpMethod method = request.method;
        //GET, POST等方法设置
        connection.setRequestMethod(method.value);
        connection.setDoInput(true);

        connection.setDoOutput(method.equals(HttpRequest.HttpMethod.POST));
        connection.setUseCaches(false);

        //头部字段设置
        HttpHeaders headers = request.headers;
        if(null != headers) {
            //API 19以上用第一个值重新设置Connection头
            List<String> conn = headers.values.get("Connection");
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && conn != null && !conn.isEmpty()) {
                headers.set("Connection", conn.get(0));
            }
            Map<String, String> headerMap = HttpHeaders.toMap(headers);
            for(Map.Entry<String, String> entry : headerMap.entrySet()){
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        // The factory must be set before connect, because the handshake uses it. From LOLLIPOP on,
        // the platform default factory is used.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CompatSslSocketFactory factory = new CompatSslSocketFactory();
            /** SSL兼容性问题 **/
            connection.setSSLSocketFactory(factory);
        }
        connection.connect();
        return connection;
    }
}
