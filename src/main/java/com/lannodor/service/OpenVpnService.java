/*
 * Each start cancels the session before it and runs a new openconnect engine on its own thread.
 * The engine's phase changes, and the thread's end, are posted to the main thread, where
 * connectionState is written and every bound connector's update runs. While the session is
 * connected, a tick repeats that notification every second, so connectors can compute byte deltas.
 */
package com.lannodor.service;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.Log;

import app.openconnect.VpnProfile;
import app.openconnect.core.ProfileManager;
import app.openconnect.core.VPNConnector;
import app.utils.UserDefaults;

import com.lannodor.model.OurUtility;

import org.infradead.libopenconnect.LibOpenConnect;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Runs the openconnect engine against the server saved in the settings ("host:port") with the
 * saved user name and password, and tells bound connectors of every state change and, while
 * connected, of the byte counts once per second.
 */
public class OpenVpnService extends VpnService {

    public static final int STATE_STARTING = 1;
    public static final int STATE_AUTHENTICATING = 3;
    public static final int STATE_CONNECTING = 4;
    public static final int STATE_CONNECTED = 5;
    public static final int STATE_DISCONNECTED = 6;
    static final long STATS_INTERVAL = 1000;

    public class LocalBinder extends Binder {
        public OpenVpnService getService() {
            return OpenVpnService.this;
        }
    }

    public Date startTime = new Date();
    /**
     * Written only inside setState's task on the main thread; it is volatile so that connectors
     * and other threads read the latest value.
     */
    private volatile int connectionState = STATE_DISCONNECTED;
    /**
     * The running engine, or null; the engine thread compares its own engine with this field to
     * learn whether its session has been stopped or replaced.
     */
    private volatile LibOpenConnect engine;
    private final List<VPNConnector> connectors = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final IBinder binder = new LocalBinder();

    private final Runnable statsTick = new Runnable() {
        @Override
        public void run() {
            // Once the state leaves connected, the tick stops rescheduling itself; the next
            // CONNECTED state starts a new chain.
            if (connectionState != STATE_CONNECTED) return;
            notifyConnectors();
            mainHandler.postDelayed(this, STATS_INTERVAL);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // A bind with SERVICE_INTERFACE comes from the system and gets VpnService's own binder;
        // every other bind, such as VPNConnector's, gets the local binder.
        if (intent != null && SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The extra key is the package name plus .UUID, the same key GrantPermissionsActivity
        // writes.
        String uuid = intent == null ? null : intent.getStringExtra(getPackageName() + ".UUID");
        VpnProfile profile = ProfileManager.get(uuid);
        if (profile == null) {
            Log.e("OpenVpnService", "no profile " + uuid);
            return START_NOT_STICKY;
        }
        // Cancels any earlier session first; stopVPN nulls engine, so the old thread later skips
        // posting its own disconnected state.
        stopVPN();
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        String server = userDefaults.getAnyConnectServer();
        String user = userDefaults.getUserName();
        String password = userDefaults.getPassword();
        String script = new File(getFilesDir(), OurUtility.VPNC_SCRIPT).getPath();
        LibOpenConnect run = new LibOpenConnect(phase -> {
            switch (phase) {
                case AUTHENTICATING: setState(STATE_AUTHENTICATING); break;
                case CONNECTING: setState(STATE_CONNECTING); break;
                case CONNECTED: setState(STATE_CONNECTED); break;
            }
        });
        engine = run;
        setState(STATE_STARTING);
        new Thread(() -> {
            int colon = server.lastIndexOf(':');
            try {
                if (run.connect(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)),
                        user, password, script) != 0) {
                    Log.e("OpenVpnService", run.getLastError());
                }
            } catch (RuntimeException e) {
                Log.e("OpenVpnService", "bad server " + server, e);
            }
            // Only the session that is still current reports disconnected, so a stopped or
            // replaced session cannot overwrite the state of the session after it.
            if (engine == run) setState(STATE_DISCONNECTED);
        }, "openconnect").start();
        return START_NOT_STICKY;
    }

    private void setState(int state) {
        mainHandler.post(() -> {
            connectionState = state;
            if (state == STATE_CONNECTED) {
                startTime = new Date();
                // Starts the one-second stats tick for this connected period.
                mainHandler.postDelayed(statsTick, STATS_INTERVAL);
            }
            notifyConnectors();
        });
    }

    private void notifyConnectors() {
        // Iterates a copy because a connector's update may add or remove connectors while the loop
        // runs.
        for (VPNConnector connector : new ArrayList<>(connectors)) {
            connector.update();
        }
    }

    public int getConnectionState() {
        return connectionState;
    }

    public long getTxBytes() {
        LibOpenConnect run = engine;
        return run == null ? 0 : run.getTxBytes();
    }

    public long getRxBytes() {
        LibOpenConnect run = engine;
        return run == null ? 0 : run.getRxBytes();
    }

    public void addConnector(VPNConnector connector) {
        connectors.add(connector);
    }

    public void removeConnector(VPNConnector connector) {
        connectors.remove(connector);
    }

    /** Stops the engine; the state becomes disconnected. */
    public void stopVPN() {
        LibOpenConnect run = engine;
        engine = null;
        if (run != null) {
            run.cancel();
            // Reported only when an engine was running, so a stop with nothing running leaves the
            // state as it is.
            setState(STATE_DISCONNECTED);
        }
    }

    @Override
    public void onDestroy() {
        stopVPN();
        super.onDestroy();
    }

    /** The time since startMillis as h:mm:ss or mm:ss. */
    public static String formatElapsedTime(long startMillis) {
        // Clamped to zero, so a start time ahead of the clock shows as 00:00; a start 3725000 ms
        // ago gives 1:02:05.
        return DateUtils.formatElapsedTime(Math.max(0, System.currentTimeMillis() - startMillis) / 1000);
    }

    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // For 1536 bytes, exp is 1 in both modes: si false gives 1536/1024 = 1.5 KiB and si true
        // gives 1536/1000 = 1.5 kB; counts below one unit print as is, such as 999 B.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }
}
