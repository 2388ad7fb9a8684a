/*
 * Drives the home screen, its side menu and OpenVpnService under Robolectric, using a Host helper
 * to launch screens, to advance by the amount passed to run and to read a gateway's open-tunnel
 * count and the SNI names it has seen. Most tests seed the settings through home(), which saves
 * credentials, validity, both server lists, SNI, network and next ad time before launching
 * DemoActivity. They then check the visible text, the saved settings and the gateway's counters.
 */
package com.lannodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import app.openconnect.core.ProfileManager;
import app.openconnect.core.VPNConnector;
import app.utils.UserDefaults;

import com.lannodor.activity.DemoActivity;
import com.lannodor.activity.HtmlActivity;
import com.lannodor.activity.LoginActivity;
import com.lannodor.service.OpenVpnService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Home screen, connect, disconnect, side menu, ads; and the service's states. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * A nextAdTime of Long.MAX_VALUE keeps any interstitial from falling due, while 0 makes one
     * due at once, which dueInterstitialIsShownOnResume relies on.
     */
    private DemoActivity home(Host host, int network, String validity, long nextAdTime) {
        UserDefaults prefs = Host.prefs();
        prefs.setUserName("demo2024");
        prefs.setPassword("demo2024");
        prefs.setValidity(validity);
        prefs.setLoggedIn(true);
        prefs.setDuServerList("127.0.0.1:14430,localhost:14430");
        prefs.setEtisalatServerList("127.0.0.1:14431,localhost:14431");
        prefs.setSni("sni.example.com");
        prefs.setNetwork(network);
        prefs.setNextAdTime(nextAdTime);
        prefs.save();
        return host.launch(DemoActivity.class);
    }

    private static String text(DemoActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Taps the state image, confirms with the dialog's positive button, and then expects a
     * disconnected status, hidden stats and no open tunnel.
     */
    private void disconnect(Host host, DemoActivity home) throws Exception {
        home.findViewById(R.id.img_state).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(1500);
        assertEquals("Disconnected", text(home, R.id.tv_status));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.stats).getVisibility());
        assertEquals(0, Host.gateway.openTunnels.get());
    }

    @Test
    public void duConnectsDirectlyShowsStatsDisconnectsAndRotates() throws Exception {
        Host host = new Host();
        // Network 1 takes the Du route, which does not go through the local SSL tunnel.
        DemoActivity home = home(host, 1, "31-Dec-2099", Long.MAX_VALUE);
        assertEquals("demo2024", text(home, R.id.username));
        assertEquals("Expiry: 31-Dec-2099", text(home, R.id.tv_remaining_days));
        home.findViewById(R.id.img_state).performClick();
        // Choosing Etisalat while a connect is under way leaves the saved network at 1, as the
        // assertion below checks.
        home.onEtiSelect(null);
        host.run(3000);
        assertEquals(1, Host.prefs().getNetwork());
        assertEquals("localhost:14430", Host.prefs().getAnyConnectServer());
        assertEquals("Connected", text(home, R.id.tv_status));
        assertEquals(View.VISIBLE, home.findViewById(R.id.stats).getVisibility());
        assertTrue(text(home, R.id.tv_session_time).matches("\\d\\d:\\d\\d"));
        assertEquals(1, Host.gateway.openTunnels.get());
        disconnect(host, home);

        home.findViewById(R.id.img_state).performClick();
        host.run(2000);
        assertEquals("127.0.0.1:14430", Host.prefs().getAnyConnectServer());
        assertEquals("Connected", text(home, R.id.tv_status));
        disconnect(host, home);
    }

    @Test
    public void etisalatConnectsThroughTheSslTunnelWithSni() throws Exception {
        Host host = new Host();
        // Network 0 goes through the local SSL tunnel, so the saved server becomes a loopback
        // address with a port from 11999 to 12998.
        DemoActivity home = home(host, 0, "31-Dec-2099", Long.MAX_VALUE);
        home.findViewById(R.id.img_state).performClick();
        host.run(3000);
        String server = Host.prefs().getAnyConnectServer();
        int port = Integer.parseInt(server.substring("127.0.0.1:".length()));
        assertTrue(port >= 11999 && port <= 12998);
        assertEquals("Connected", text(home, R.id.tv_status));
        assertTrue(Host.gateway.sniNames.contains("sni.example.com"));
        disconnect(host, home);
        // After the disconnect, the local tunnel port no longer accepts connections, so opening a
        // socket to it throws.
        assertThrows(IOException.class, () -> new Socket("127.0.0.1", port).close());
    }

    @Test
    public void serviceReportsEachStepAndStopsOnARefusedCredential() throws Exception {
        Host host = new Host();
        Context app = RuntimeEnvironment.getApplication();
        UserDefaults prefs = Host.prefs();
        prefs.setUserName("demo2024");
        prefs.setPassword("wrong");
        prefs.setAnyConnectServer("127.0.0.1:14430");
        prefs.save();
        List<Integer> states = new ArrayList<>();
        // The connector binds in its constructor, and onUpdate records each state the service
        // reports, starting with the disconnected state at bind.
        new VPNConnector(app, false) {
            @Override
            public void onUpdate(OpenVpnService service) {
                states.add(service.getConnectionState());
            }
        };
        host.run(100);
        Intent start = new Intent(app, OpenVpnService.class)
                .putExtra("com.lannodor.UUID", ProfileManager.create("test").getUUID().toString());
        // The service passes the script's path to the engine, so the script is extracted into the
        // files folder first.
        com.lannodor.model.OurUtility.checkAndExtract(app);
        host.service.onStartCommand(start, 0, 0);
        host.run(1500);
        // The wrong password ends the session in the authenticating phase, so CONNECTING and
        // CONNECTED never appear.
        assertEquals(Arrays.asList(OpenVpnService.STATE_DISCONNECTED, OpenVpnService.STATE_STARTING,
                OpenVpnService.STATE_AUTHENTICATING, OpenVpnService.STATE_DISCONNECTED), states);
    }

    @Test
    public void expiredOrMissingValidityLogsOut() throws Exception {
        Host host = new Host();
        // A validity date in the past shows the expiry toast and moves to the login screen with
        // the logged-in flag cleared; an empty validity gets its own toast.
        home(host, 1, "01-Jan-2020", Long.MAX_VALUE);
        assertEquals("Your package has been expired. Please contact admin.", ShadowToast.getTextOfLatestToast());
        assertTrue(host.run(500) instanceof LoginActivity);
        assertTrue(!Host.prefs().isLoggedIn());

        home(host, 1, "", Long.MAX_VALUE);
        assertEquals("Validity not found. Relogin please.", ShadowToast.getTextOfLatestToast());
        assertTrue(host.run(500) instanceof LoginActivity);
    }

    @Test
    public void sideMenuOpensPagesCopiesAndLogsOut() throws Exception {
        Host host = new Host();
        DemoActivity home = home(host, 1, "31-Dec-2099", Long.MAX_VALUE);
        // Setting the attempt flag before the menu opens checks that the switch counts a connect
        // in progress as on; the flag is reset because it is static and later steps expect it
        // clear.
        Application.isConnectAttempted = true;
        home.openSideMenu(null);
        host.run(500);
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        assertTrue(((CompoundButton) home.findViewById(R.id.switch_vpn)).isChecked());
        Application.isConnectAttempted = false;

        home.findViewById(R.id.tv_terms_of_service).performClick();
        HtmlActivity page = (HtmlActivity) host.run(200);
        // The terms item opens HtmlActivity with 1003 in its value extra, and the home-as-up item
        // returns to the home screen.
        assertEquals(1003, page.getIntent().getIntExtra("value", 0));
        page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(host.run(200) instanceof DemoActivity);

        home.findViewById(R.id.menu_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Username : demo2024\nPassword : demo2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        home.findViewById(R.id.tv_logout).performClick();
        // Logging out needs confirmation, and its positive button leads to the login screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(host.run(200) instanceof LoginActivity);
    }

    @Test
    public void dueInterstitialIsShownOnResume() throws Exception {
        Host host = new Host();
        // A nextAdTime of 0 is already past, so resuming the home screen shows an interstitial and
        // moves the saved next ad time forward.
        home(host, 1, "31-Dec-2099", 0);
        host.run(200);
        assertEquals("Placeholder ad", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(Host.prefs().getNextAdTime() > 0);
    }
}
