/*
 * Main connection screen that shows the user name, expiry date and app version, offers a choice
 * between two networks stored as 0 or 1, and lets a tap on the state icon start or stop the VPN.
 * Connecting moves to the next entry in a comma-separated server list saved for the chosen network
 * and stores it as the server. For network 0 it first starts a local SSL relay on a random free
 * port and points the stored server at that relay; it then hands the profile to
 * GrantPermissionsActivity. A VPNConnector created in onResume and released in onPause sends
 * service updates to the UI thread, where updateOpenConnectUI and updateStats redraw the status
 * and traffic. Static flags on Application hold the connection and ad state that these methods
 * read and change.
 */
package com.lannodor.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import app.openconnect.VpnProfile;
import app.openconnect.core.ProfileManager;
import app.openconnect.core.VPNConnector;
import app.utils.Connectivity;
import app.utils.LoadInterstitialAd;
import app.utils.TimeInterval;
import app.utils.UserDefaults;

import com.rbuild.mushroom.injector.phcyber.ssl.SSLHelper;
import com.lannodor.Application;
import com.lannodor.R;
import com.lannodor.fragment.DrawerFragment;
import com.lannodor.model.OurUtility;
import com.lannodor.service.OpenVpnService;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class DemoActivity extends AppCompatActivity implements DrawerFragment.DrawerListener {

    /**
     * Created in onResume and unbound in onPause, so it is only meant for use while the activity
     * is in the foreground; updateOpenConnectUI and stopVpn check it and its service for null
     * first.
     */
    VPNConnector mConn;
    private DrawerLayout drawerLayout;

    private ImageView connectView;

    private TextView tvStatus, tvSessionTime, tvDownSpeed, tvUpSpeed,tvUserName, tvRemainingDays;
    private LinearLayout statsHolder;
    /**
     * Two network chips: the selected one gets the filled background and white text, the other the
     * outline background and primary colour.
     */
    private TextView etisalat, du;
    /**
     * Holds the entry last taken from the server list by connectSelectedServer.
     */
    private String selectedServer;
    /**
     * Set true by updateOpenConnectUI for each handled state other than disconnected and false on
     * disconnect; each change is followed by invalidateOptionsMenu.
     */
    boolean connectedUi=false;
    /**
     * Replaced with a new helper on each showInterstitial call.
     */
    private LoadInterstitialAd ads;
    /**
     * Wires the drawer, fills in the version, expiry and user name from stored preferences, paints
     * the network chips and makes the state icon a connect/disconnect toggle. It then checks
     * expiry before calling OurUtility.checkAndExtract, whose failures are only logged;
     * checkValidity may already have opened login and finished this activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this,drawerLayout, R.string.open,R.string.close);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // The drawer fragment is looked up on every open so its switch matches the current
                // state; a missing fragment or one of another type is caught and logged instead of
                // crashing.
                try {
                    DrawerFragment frag = (DrawerFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.fragment_drawer);
                    frag.updateSwitch();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // Brings the toggle's indicator in line with whether the drawer is currently open.
        drawerToggle.syncState();

        etisalat = findViewById(R.id.eti);
        du = findViewById(R.id.du);
        TextView versionName = findViewById(R.id.tv_version);

        // If the package lookup fails, the label falls back to a fixed version text.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName.setText("(V"+pInfo.versionName+")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName.setText("(V1.00)");
        }
        tvRemainingDays = findViewById(R.id.tv_remaining_days);
        tvSessionTime = findViewById(R.id.tv_session_time);
        tvDownSpeed = findViewById(R.id.tv_down_speed);
        tvUpSpeed = findViewById(R.id.tv_up_speed);

        statsHolder = findViewById(R.id.stats);
        // Stats stay hidden until updateStats sees a connected state with valid stats.
        statsHolder.setVisibility(View.INVISIBLE);
        connectView = findViewById(R.id.img_state);
        tvStatus = findViewById(R.id.tv_status);
        tvUserName = findViewById(R.id.username);

        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        tvRemainingDays.setText("Expiry: "+userDefaults.getValidity());
        tvUserName.setText(userDefaults.getUserName());
        // network 0 is Etisalat, 1 is Du
        if (userDefaults.getNetwork() == 0){
            etisalat.setBackgroundResource(R.drawable.etisalat_selected);
            etisalat.setTextColor(getResources().getColor(R.color.white));
            du.setBackgroundResource(R.drawable.du_normal);
            du.setTextColor(getResources().getColor(R.color.colorPrimary));
        }else{
            // Any stored value other than 0 selects the second chip here, while
            // connectSelectedServer treats values outside 0 and 1 as no selection.
            du.setBackgroundResource(R.drawable.du_selected);
            du.setTextColor(getResources().getColor(R.color.white));
            etisalat.setBackgroundResource(R.drawable.etisalat_normal);
            etisalat.setTextColor(getResources().getColor(R.color.colorPrimary));
        }

        // A tap asks to disconnect when a connection is up or only attempted, and starts a new
        // connection otherwise; the drawer's disconnect item follows the same rule.
        connectView.setOnClickListener(v -> {
            if (Application.isConnectAttempted || Application.isConnected) {
                confirmDisconnect();
            }else {
                connectSelectedServer();
            }
        });

        checkValidity();
        try {
            OurUtility.checkAndExtract(DemoActivity.this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Refused while connected or connecting, so the network cannot change during a session;
     * otherwise it repaints the chips and saves network 0, which later picks the first server list
     * and the SSL relay path.
     */
    public void onEtiSelect(View view){
        if (Application.isConnected || Application.isConnectAttempted){
            return;
        }
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        etisalat.setBackgroundResource(R.drawable.etisalat_selected);
        etisalat.setTextColor(getResources().getColor(R.color.white));
        du.setBackgroundResource(R.drawable.du_normal);
        du.setTextColor(getResources().getColor(R.color.colorPrimary));
        userDefaults.setNetwork(0);
        userDefaults.save();
    }
    /**
     * Same as onEtiSelect but for network 1, which uses the second server list and connects
     * without the local relay.
     */
    public void onDuSelect(View view){
        if (Application.isConnected || Application.isConnectAttempted){
            return;
        }
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        du.setBackgroundResource(R.drawable.du_selected);
        du.setTextColor(getResources().getColor(R.color.white));
        etisalat.setBackgroundResource(R.drawable.etisalat_normal);
        etisalat.setTextColor(getResources().getColor(R.color.colorPrimary));
        userDefaults.setNetwork(1);
        userDefaults.save();
    }

    /**
     * Opens the drawer from the start edge; onDrawerOpened then refreshes the fragment's switch.
     */
    public void openSideMenu(View view){
        drawerLayout.openDrawer(Gravity.START);
    }

    /**
     * Maps the service's connection state to the status text, icon and Application flags,
     * returning at once unless an OpenConnect session was started and the connector is bound. The
     * state is read from mConn.service, not from the argument. Handled states other than
     * disconnected fall through to set connectedUi and refresh the menu; disconnected resets every
     * flag and hides stats; unknown codes change nothing.
     */
    final void updateOpenConnectUI(OpenVpnService service) {
        if (!Application.isOpenConnect) return;
        if (mConn==null || mConn.service==null) return;
            int state=mConn.service.getConnectionState();
        Log.e("log","--"+state);

            // connection state codes reported by the service
            switch (state) {
                // Starting and authenticating clear only the connected flag and leave the status
                // text and icon as they were.
                case OpenVpnService.STATE_STARTING:
                case OpenVpnService.STATE_AUTHENTICATING:
                    Application.isConnected = false;
                    break;
                // Connecting updates the text but keeps whatever icon was already shown.
                case OpenVpnService.STATE_CONNECTING:
                    tvStatus.setText(R.string.connecting);
                    Application.isConnected = false;
                    break;
                case OpenVpnService.STATE_CONNECTED:
                    tvStatus.setText(R.string.connected);
                    Application.isConnected = true;
                    // Clearing the ad flag here and on disconnect lets a later resume show an
                    // interstitial again.
                    Application.isAdsShown = false;
                    connectView.setImageDrawable(getResources().getDrawable(R.drawable.icon_connected));
                    break;
                // Disconnect also clears the attempt flag, which allows network switching again
                // and makes the next icon tap connect.
                case OpenVpnService.STATE_DISCONNECTED:
                    tvStatus.setText(R.string.disconnected);
                    Application.isConnected = false;
                    Application.isConnectAttempted = false;
                    Application.isAdsShown = false;
                    connectView.setImageDrawable(getResources().getDrawable(R.drawable.icon_disconnected));
                    this.connectedUi = false;
                    invalidateOptionsMenu();
                    statsHolder.setVisibility(View.INVISIBLE);
                    return;
                default:
                    return;
            }
        this.connectedUi = true;
        invalidateOptionsMenu();
    }

    /**
     * Shows the time elapsed since the service's start time and the traffic held in deltaStats,
     * only while connected and while the connector reports valid stats; any exception is logged
     * and the panel keeps its previous look.
     */
    void updateStats(OpenVpnService service){
        try {
            if (Application.isConnected && mConn.statsValid) {
                statsHolder.setVisibility(View.VISIBLE);
                tvSessionTime.setText(OpenVpnService.formatElapsedTime(service.startTime.getTime()));
                tvUpSpeed.setText(OpenVpnService.humanReadableByteCount(mConn.deltaStats.txBytes, true));
                tvDownSpeed.setText(OpenVpnService.humanReadableByteCount(mConn.deltaStats.rxBytes, true));
            }else{
                statsHolder.setVisibility(View.INVISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Saves the chosen server, takes the first stored profile or creates one, then starts the VPN
     * either directly or through a local SSL relay depending on the saved network.
     */
    void connectToServer(String server){
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        userDefaults.setAnyConnectServer(server);
        userDefaults.save();
        VpnProfile profile;
        if (ProfileManager.getProfiles().size() > 0){
             profile = ProfileManager.getProfiles().iterator().next();
        }else{
            profile = ProfileManager.create("1.1.1.1");
        }
        if(userDefaults.getNetwork()==0) {
            // Etisalat traffic goes through a local SSL tunnel on a free port
            try {
                Log.e("---","---expected---");
                int freePort = nextFreePort();
                // The server must be host:port; "host:443" gives host "host" and port 443, while a
                // value without a colon throws, which is caught below, so no VPN is started.
                SSLHelper.runSSL(DemoActivity.this, freePort, server.split(":")[0], Integer.valueOf(server.split(":")[1]), userDefaults.getSni());
                // The stored server becomes getEncServer()'s value joined to the relay port, e.g.
                // free port 12345 gives "<value>:12345", replacing the host:port saved at the top
                // of this method.
                userDefaults.setAnyConnectServer(userDefaults.getEncServer() + ":" + freePort);
                userDefaults.save();
                startOpenConnectVPN(profile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            startOpenConnectVPN(profile);
        }
    }

    /**
     * Wraps the base context with ViewPump so its interceptors apply to views inflated here.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Compares today, cut to day precision by formatting and parsing with the same pattern,
     * against the stored expiry; the expiry day itself still counts as valid. From the day after,
     * the VPN is stopped, login and validity and both server lists are cleared, and login opens.
     * If parsing fails, that logout runs only when no validity is stored; an unparseable non-empty
     * value is just logged.
     */
    void checkValidity(){
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        // No locale is given, so month abbreviations are read and written with the device's
        // default locale.
        final SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MMM-yyyy");
        try {
            Date validity = outputFormat.parse(userDefaults.getValidity());
            Date today = outputFormat.parse(outputFormat.format(new Date()));
            if (today.after(validity)) {
                Toast.makeText(getApplicationContext(), "Your package has been expired. Please contact admin.", Toast.LENGTH_LONG).show();
                stopVpn();
                userDefaults.setLoggedIn(false);
                userDefaults.setValidity("");
                userDefaults.setEtisalatServerList("");
                userDefaults.setDuServerList("");
                userDefaults.save();
                goToLogin();
            }else{
                Log.e("info-","user valid");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (userDefaults.getValidity() == null || userDefaults.getValidity().equals("")) {
                Toast.makeText(getApplicationContext(), "Validity not found. Relogin please.", Toast.LENGTH_LONG).show();
                stopVpn();
                userDefaults.setLoggedIn(false);
                userDefaults.setValidity("");
                userDefaults.setEtisalatServerList("");
                userDefaults.setDuServerList("");
                userDefaults.save();
                goToLogin();
            }
        }
    }

    /**
     * Needs internet connectivity and a network of 0 or 1. The stored position moves up by one and
     * wraps to 0, so with three servers a stored 2 becomes 0 and a stored 0 becomes 1. Both flags
     * are set before connecting so the icon tap and updateOpenConnectUI treat the session as in
     * progress.
     */
    void connectSelectedServer(){
        if (Connectivity.isConnected(getApplicationContext())) {
            UserDefaults userDefaults = new UserDefaults(getApplicationContext());
            String serverList;
            if (userDefaults.getNetwork() == 0) {
                serverList = userDefaults.getEtisalatServerList();
            }else if (userDefaults.getNetwork() == 1){
                serverList = userDefaults.getDuServerList();
            }else{
                Toast.makeText(getApplicationContext(),"Please select network",Toast.LENGTH_SHORT).show();
                return;
            }
            userDefaults.save();
            String[] arr = serverList.split(",");
            // rotate to the next server in the list
            int pos = userDefaults.getSelectedServerPosition();
            pos += 1;
            // The same reset covers a stale position left from a longer list, which falls back to
            // the first entry.
            if (pos >= arr.length) {
                pos = 0;
            }
            userDefaults.setSelectedServerPosition(pos);
            userDefaults.save();
            selectedServer = arr[pos];
            Application.isConnectAttempted=true;
            Application.isOpenConnect=true;
            connectToServer(selectedServer);
        }else{
            Toast.makeText(getApplicationContext(),"Please check your internet connection",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * These three helpers open HtmlActivity with a code that picks the bundled page: 1001 privacy
     * policy, 1002 disclaimer, 1003 terms.
     */
    private void showPrivacyPolicy(){
        Intent intent = new Intent(DemoActivity.this,HtmlActivity.class);
        intent.putExtra("value",1001);
        startActivity(intent);
    }
    private void showDisclaimer(){
        Intent intent = new Intent(DemoActivity.this,HtmlActivity.class);
        intent.putExtra("value",1002);
        startActivity(intent);
    }

    private void showTerms(){
        Intent intent = new Intent(DemoActivity.this,HtmlActivity.class);
        intent.putExtra("value",1003);
        startActivity(intent);
    }

    /**
     * Opens an external chat link with a prefilled help message; a missing handler is caught and
     * logged.
     */
    private void showSupportPage(){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/15550000000?text=I%20need%20help%20in%20LannoDor"));
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Logout only stops the VPN and opens login; unlike the expiry path in checkValidity it leaves
     * the stored validity and server lists as they are.
     */
    void confirmLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DemoActivity.this);
        builder.setTitle("Confirm!!");
        builder.setMessage("Are you sure want to log out!!");
        builder.setPositiveButton("Logout", (dialog, which) -> {
                    dialog.dismiss();
                    stopVpn();
                    goToLogin();
                }
        );
        builder.setNegativeButton("Cancel", (dialog, which) -> {
                    dialog.dismiss();
                }
        );
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The button is taken after show so that it exists before its colour is changed.
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(getResources().getColor(R.color.colorAccent));
    }
    /**
     * Non-cancelable dialog in which only the Disconnect button stops the VPN; Cancel just closes
     * it.
     */
    void confirmDisconnect() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirm!!");
        builder.setMessage("Are you sure want to disconnect Vpn!!");
        builder.setPositiveButton("Disconnect", (dialog, which) -> {
                    dialog.dismiss();
                     stopVpn();
                }
        );
        builder.setNegativeButton("Cancel", (dialog, which) -> {
                    dialog.dismiss();
                }
        );
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(getResources().getColor(R.color.colorAccent));
    }

    /**
     * Stops the service's VPN when bound, then calls OurUtility.stop whether or not it was bound,
     * logging its failures; the flags are reset later, when updateOpenConnectUI sees the
     * disconnected state.
     */
    void stopVpn(){
        if (mConn!=null && mConn.service != null) {
            mConn.service.stopVPN();
        }
        try {
            OurUtility.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * finish removes this screen, so going back from login does not return here.
     */
    void goToLogin(){
        Intent intent = new Intent(DemoActivity.this,LoginActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * isAdsShown is set before loading, so onResume does not ask for another interstitial until a
     * connect or disconnect clears it.
     */
    private void showInterstitial() {
        try {
            Application.isAdsShown = true;
            ads = new LoadInterstitialAd();
            ads.initializeAndShowAd(DemoActivity.this,false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Passes the profile's UUID under an extra key prefixed with the package name; the start
     * continues in GrantPermissionsActivity.
     */
    private void startOpenConnectVPN(VpnProfile profile) {
        Intent intent = new Intent(this,GrantPermissionsActivity.class);
        intent.putExtra(this.getPackageName() + ".UUID", profile.getUUID().toString());
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }

    // picks a random free local port in 11999..12998
    public int nextFreePort() {
        // nextInt(1000) yields 0..999, and adding 11999 gives the range above; the loop keeps
        // drawing random ports until one binds and has no limit on attempts.
        int port = new Random().nextInt(1000) + 11999;
        while (!isLocalPortFree(port)) {
            port = new Random().nextInt(1000) + 11999;
        }
        return port;
    }
    /**
     * A port counts as free if a ServerSocket can bind it and close again; another process may
     * still take it before the relay binds.
     */
    private boolean isLocalPortFree(int port) {
        try {
            new ServerSocket(port).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Closes the drawer first, then acts on the clicked view id; any other id only closes the
     * drawer.
     */
    @Override
    public void onDrawerListener(int id) {
        drawerLayout.closeDrawers();
        switch (id){
            case R.id.tv_support:
                showSupportPage();
                break;
            case R.id.tv_terms_of_service:
                showTerms();
                break;
            case R.id.tv_disclaimer:
                showDisclaimer();
                break;
            case R.id.tv_privacy_policy:
                showPrivacyPolicy();
                break;
            case R.id.menu_copy:
                copyCredential();
                break;
            case R.id.menu_mail:
                sendCredentialViaMail();
                break;
            case R.id.tv_logout:
                confirmLogout();
                break;
            case R.id.tv_disconnect:
                // Same toggle rule as a tap on the state icon.
                if (Application.isConnected || Application.isConnectAttempted) {
                    confirmDisconnect();
                }else {
                    connectSelectedServer();
                }
                break;
        }
    }

    /**
     * Builds a text body of user name, password and expiry, and limits the send intent to a single
     * mail app package inside a chooser; any failure is logged.
     */
    private void sendCredentialViaMail() {
        try {
            UserDefaults userDefaults = new UserDefaults(getApplicationContext());
            String message = "Username : "+userDefaults.getUserName()+"\nPassword : "+userDefaults.getPassword()+"\nExpiry Date : "+userDefaults.getValidity();
            Intent email = new Intent(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_EMAIL, "");
            email.putExtra(Intent.EXTRA_SUBJECT, "Login Credential");
            email.putExtra(Intent.EXTRA_TEXT, message);
            email.setType("text/html");
            email.setPackage("com.google.android.gm");
            startActivity(Intent.createChooser(email,"Send mail"));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies user name and password, without expiry, to the clipboard as plain text and confirms
     * with a toast.
     */
    private void copyCredential() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        String message = "Username : "+userDefaults.getUserName()+"\nPassword : "+userDefaults.getPassword();
        ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Login Credential", message);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getApplicationContext(),"Credential Copied !!!",Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Releases the connector created in onResume; mConn must have been set there first.
     */
    @Override
    protected void onPause() {
        mConn.stopActiveDialog();
        mConn.unbind();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new connector is made on each resume; onUpdate posts to the UI thread, refreshes stats
        // only in the connected state, then always runs updateOpenConnectUI.
        mConn = new VPNConnector(this,true) {
            @Override
            public void onUpdate(OpenVpnService service) {
                runOnUiThread(() -> {
                    if (Application.isOpenConnect) {
                        if (mConn.service.getConnectionState() == OpenVpnService.STATE_CONNECTED){
                            updateStats(service);
                        }
                    }
                    updateOpenConnectUI(service);
                });
            }
        };
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        // An interstitial shows only when not connected, when no ad was shown since the last
        // connect or disconnect, when the stored next-ad time has passed and when ads are enabled.
        if (!Application.isConnected && !Application.isAdsShown && TimeInterval.getCurrentTime() > userDefaults.getNextAdTime() && userDefaults.isShowAds()){
            showInterstitial();
        }
    }
}
