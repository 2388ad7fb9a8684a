/*
 * Stand-in for the VPN gateway, which can't be had here. It speaks the line protocol of the
 * engine stand-in (org.infradead.libopenconnect.LibOpenConnect) on a plain port (system property
 * "gateway.port", default 14430) and on a TLS port ("gateway.tls.port", default 14431, key in
 * stubs/gateway.p12), checking the user and password against the accounts file (see
 * AccountServer). It keeps the SNI names that TLS clients sent.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

public class VpnGateway {

    public final List<String> sniNames = new CopyOnWriteArrayList<>();
    public final AtomicInteger openTunnels = new AtomicInteger();
    private final ServerSocket plain, tls;

    public VpnGateway(int port, int tlsPort) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("gateway.keystore", "stubs/gateway.p12"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        plain = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        tls = context.getServerSocketFactory().createServerSocket(tlsPort, 50, InetAddress.getLoopbackAddress());
        accept(plain);
        accept(tls);
    }

    static JSONObject readAccounts() throws Exception {
        String file = System.getProperty("accounts.file", "stubs/accounts.json");
        return new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
    }

    static JSONObject findAccount(JSONObject data, String username) throws Exception {
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("username").equals(username)) return accounts.getJSONObject(i);
        }
        return null;
    }

    private void accept(ServerSocket server) {
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread session = new Thread(() -> serve(socket));
                    session.setDaemon(true);
                    session.start();
                } catch (Exception e) {
                    if (!server.isClosed()) e.printStackTrace();
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void serve(Socket socket) {
        boolean authenticated = false, tunnel = false;
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            if (s instanceof SSLSocket) {
                // Robolectric's TLS provider (Conscrypt) reports the SNI only through its own session method
                SSLSession session = ((SSLSocket) s).getSession();
                Method requested = session.getClass().getMethod("getRequestedServerName");
                requested.setAccessible(true);
                Object name = requested.invoke(session);
                if (name != null) sniNames.add((String) name);
            }
            for (String line; (line = in.readLine()) != null; ) {
                String[] words = line.split(" ");
                if (words[0].equals("AUTH") && words.length == 3) {
                    JSONObject account = findAccount(readAccounts(), words[1]);
                    if (account == null || !account.getString("password").equals(words[2])) {
                        out.println("FAIL bad credential");
                        return;
                    }
                    authenticated = true;
                    out.println("OK 10.8.0.2");
                } else if (line.equals("CONNECT") && authenticated) {
                    tunnel = true;
                    openTunnels.incrementAndGet();
                    out.println("CONNECTED");
                } else if (words[0].equals("PING")) {
                    out.println("PONG " + (words.length > 1 ? words[1] : ""));
                } else {
                    out.println("FAIL unknown command");
                    return;
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (tunnel) openTunnels.decrementAndGet();
        }
    }

    public void stop() throws Exception {
        plain.close();
        tls.close();
    }
}
