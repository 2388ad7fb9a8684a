/*
 * Stand-in for the outside SSL tunnel library, which can't be had here. runSSL listens on a
 * loopback port and carries each connection over TLS to host:port, sending the given SNI. Like
 * such tunnels it does not check the server's certificate: the SNI host is not the server.
 */
package com.rbuild.mushroom.injector.phcyber.ssl;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SSLHelper {

    private static ServerSocket listener;

    public static synchronized void runSSL(Context context, int localPort, String host, int port, String sni) throws Exception {
        stop();
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) { }
            public void checkServerTrusted(X509Certificate[] chain, String authType) { }
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }}, null);
        ServerSocket server = new ServerSocket(localPort, 50, InetAddress.getLoopbackAddress());
        listener = server;
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket local = server.accept();
                    // the name given to a layered socket is the SNI that it sends
                    SSLSocket remote = (SSLSocket) tls.getSocketFactory().createSocket(new Socket(host, port),
                            sni == null || sni.isEmpty() ? host : sni, port, true);
                    remote.startHandshake();
                    pipe(local, remote);
                    pipe(remote, local);
                } catch (Exception e) {
                    if (!server.isClosed()) e.printStackTrace();
                }
            }
        }, "ssl-tunnel-" + localPort);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private static void pipe(Socket from, Socket to) {
        Thread copier = new Thread(() -> {
            byte[] buffer = new byte[8192];
            try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    out.flush();
                }
            } catch (Exception ignored) {
            } finally {
                try { to.close(); } catch (Exception ignored) { }
                try { from.close(); } catch (Exception ignored) { }
            }
        });
        copier.setDaemon(true);
        copier.start();
    }

    /** Closes the listening port; open connections end when either side closes. */
    public static synchronized void stop() throws Exception {
        if (listener != null) listener.close();
        listener = null;
    }
}
