package app.openconnect.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lannodor.service.OpenVpnService;

/**
 * Binds OpenVpnService for a screen and calls onUpdate when bound and on every change of the
 * service's state or stats.
 */
public abstract class VPNConnector {

    /** Byte counts, either totals or the change over one stats interval. */
    public static class DeviceStats {
        public long txBytes;
        public long rxBytes;
    }

    public OpenVpnService service;
    public boolean statsValid;
    public DeviceStats deltaStats = new DeviceStats();
    private final DeviceStats lastStats = new DeviceStats();
    private boolean haveStats;
    private final Context context;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((OpenVpnService.LocalBinder) binder).getService();
            service.addConnector(VPNConnector.this);
            update();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /** activityContext tells that the context is a screen, which could show the service's dialogs. */
    public VPNConnector(Context context, boolean activityContext) {
        this.context = context;
        bound = context.bindService(new Intent(context, OpenVpnService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public abstract void onUpdate(OpenVpnService service);

    /** Called by the service; works out the change in bytes since the last stats interval. */
    public void update() {
        if (service == null) return;
        if (service.getConnectionState() == OpenVpnService.STATE_CONNECTED) {
            long tx = service.getTxBytes(), rx = service.getRxBytes();
            deltaStats.txBytes = tx - lastStats.txBytes;
            deltaStats.rxBytes = rx - lastStats.rxBytes;
            lastStats.txBytes = tx;
            lastStats.rxBytes = rx;
            statsValid = haveStats;
            haveStats = true;
        } else {
            statsValid = haveStats = false;
            lastStats.txBytes = lastStats.rxBytes = 0;
        }
        onUpdate(service);
    }

    /**
     * The service shows no dialog of its own here (the credential comes from the settings), so
     * for an activity there is none to close.
     */
    public void stopActiveDialog() {
    }

    public void unbind() {
        if (service != null) service.removeConnector(this);
        if (bound) context.unbindService(connection);
        bound = false;
        service = null;
    }
}
