/*
 * Stand-in for the native openconnect engine (libopenconnect), which can't be had here. It
 * connects to the gateway over a plain socket, signs in with a line protocol
 * ("AUTH <user> <password>" -> "OK <address>" | "FAIL <reason>"), opens the tunnel ("CONNECT" ->
 * "CONNECTED"), then keeps it alive once a second ("PING <n>", echoed) counting bytes both ways,
 * until cancel(). stubs.VpnGateway is the gateway side.
 */
package org.infradead.libopenconnect;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class LibOpenConnect {

    public enum Phase { AUTHENTICATING, CONNECTING, CONNECTED }

    public interface ProgressListener {
        void onPhase(Phase phase);
    }

    static final int KEEPALIVE_MILLIS = 1000;
    private final ProgressListener listener;
    private volatile boolean cancelled;
    private volatile Socket socket;
    private volatile long txBytes, rxBytes;
    private String lastError = "";

    public LibOpenConnect(ProgressListener listener) {
        this.listener = listener;
    }

    /** Runs the session until cancel() or an error; 0 when cancelled, -1 on error (getLastError). */
    public int connect(String host, int port, String user, String password, String vpncScript) {
        if (!new File(vpncScript).canRead()) return fail("vpnc-script missing: " + vpncScript);
        try (Socket s = new Socket(host, port)) {
            socket = s;
            if (cancelled) return 0;
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            listener.onPhase(Phase.AUTHENTICATING);
            String reply = exchange(out, in, "AUTH " + user + " " + password);
            if (reply == null || !reply.startsWith("OK")) return fail("authentication failed: " + reply);
            listener.onPhase(Phase.CONNECTING);
            reply = exchange(out, in, "CONNECT");
            if (!"CONNECTED".equals(reply)) return fail("tunnel refused: " + reply);
            listener.onPhase(Phase.CONNECTED);
            for (long n = 0; !cancelled; n++) {
                if (exchange(out, in, "PING " + n) == null) return cancelled ? 0 : fail("gateway closed the tunnel");
                Thread.sleep(KEEPALIVE_MILLIS);
            }
            return 0;
        } catch (Exception e) {
            return cancelled ? 0 : fail(e.toString());
        }
    }

    private String exchange(OutputStream out, BufferedReader in, String line) throws Exception {
        byte[] bytes = (line + "\n").getBytes(StandardCharsets.UTF_8);
        out.write(bytes);
        out.flush();
        txBytes += bytes.length;
        String reply = in.readLine();
        if (reply != null) rxBytes += reply.length() + 1;
        return reply;
    }

    private int fail(String error) {
        lastError = error;
        return -1;
    }

    public void cancel() {
        cancelled = true;
        try {
            Socket s = socket;
            if (s != null) s.close();
        } catch (Exception ignored) {
        }
    }

    public String getLastError() {
        return lastError;
    }

    public long getTxBytes() {
        return txBytes;
    }

    public long getRxBytes() {
        return rxBytes;
    }
}
