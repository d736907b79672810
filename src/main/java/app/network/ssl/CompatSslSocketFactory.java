/*
 * Decorates another SSLSocketFactory: every createSocket variant delegates to it and passes the
 * result through enableTls. enableTls widens the socket's list of enabled protocols before any
 * handshake. Cipher-suite queries pass straight through, and sockets that are not SSLSockets come
 * back unchanged.
 */
package app.network.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps the default SSL socket factory and enables TLS 1.1 and 1.2 on every socket it makes
 * (where the socket supports them). Platforms below API 21 ship them disabled; HttpsConnection
 * uses this factory there only.
 */
public class CompatSslSocketFactory extends SSLSocketFactory {

    /**
     * These are only ever added, never removed: a protocol that is already enabled stays, and one
     * the socket does not support is skipped.
     */
    private static final String[] EXTRA_PROTOCOLS = {"TLSv1.1", "TLSv1.2"};

    private final SSLSocketFactory delegate;

    public CompatSslSocketFactory() {
        // Wraps the platform's default HTTPS socket factory as it is at construction; a later
        // change to that default is not picked up.
        this(HttpsURLConnection.getDefaultSSLSocketFactory());
    }

    public CompatSslSocketFactory(SSLSocketFactory delegate) {
        // Rejected here, so a null delegate fails at construction rather than on the first socket.
        if (delegate == null) {
            throw new IllegalArgumentException("delegate is null");
        }
        this.delegate = delegate;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return enableTls(delegate.createSocket());
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an existing socket, as when tunnelling through a proxy; autoClose is
        // passed on unchanged.
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }

    /** Adds the extra protocols the socket supports to those it already has enabled. */
    private static Socket enableTls(Socket socket) {
        // Only an SSLSocket has protocols to change; any other socket is returned as it is.
        if (socket instanceof SSLSocket) {
            SSLSocket ssl = (SSLSocket) socket;
            List<String> supported = Arrays.asList(ssl.getSupportedProtocols());
            // Copied into an ArrayList because Arrays.asList is fixed-size and add on it would
            // throw.
            List<String> enabled = new ArrayList<>(Arrays.asList(ssl.getEnabledProtocols()));
            for (String protocol : EXTRA_PROTOCOLS) {
                // Example: with enabled [TLSv1] and supported [SSLv3, TLSv1, TLSv1.1, TLSv1.2] the
                // result is [TLSv1, TLSv1.1, TLSv1.2]; existing entries keep their order and new
                // ones go last.
                if (supported.contains(protocol) && !enabled.contains(protocol)) {
                    enabled.add(protocol);
                }
            }
            // setEnabledProtocols replaces the whole list, which is why the enabled entries were
            // copied in first.
            ssl.setEnabledProtocols(enabled.toArray(new String[0]));
        }
        return socket;
    }
}
