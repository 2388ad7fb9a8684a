/*
 * Decides the first screen after a two-second delay. With no config URL stored, checkServerConfig
 * fetches one, plus link URLs, from a Firestore document. Otherwise it binds a VPNConnector, and
 * on each service update it either expires the session once the refresh time has passed, opens
 * DemoActivity when the VPN is connected, or routes by the stored login state. Each route shows
 * the terms screen first when isTos is false. onPause unbinds the connector and onResume binds it
 * again through checkServerConfig.
 */
package com.lannodor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.openconnect.core.VPNConnector;
import app.utils.TimeInterval;
import app.utils.UserDefaults;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.lannodor.Application;
import com.lannodor.R;
import com.lannodor.service.OpenVpnService;

public class SplashActivity extends AppCompatActivity {

    /**
     * Set only when a config URL exists, so the lifecycle methods check it for null.
     */
    private VPNConnector mConn;
    /**
     * Kept as a field so onDestroy can drop the pending delayed check.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        handler.postDelayed(() -> {

            checkServerConfig();

        },2000);

    }

    private void checkServerConfig(){

        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        if(userDefaults.getConfigURL().isEmpty()){
            fetchServerConfig();
        }
        else {

            // Creating the connector binds to the VPN service. onUpdate receives the service, and
            // each call runs the routing below again.
            mConn = new VPNConnector(this, true){

                @Override
                public void onUpdate(OpenVpnService service){

                    UserDefaults uDefaults = new UserDefaults(SplashActivity.this.getApplicationContext());

                    // Once past the stored refresh time, the session is cleared. A stored 0, as
                    // written here, is earlier than any positive current time.
                    if(TimeInterval.getCurrentTime() > uDefaults.getNextRefreshTime()){
                        try {
                            // Any failure to stop the VPN is logged and the clearing continues.
                            SplashActivity.this.mConn.service.stopVPN();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        uDefaults.setLoggedIn(false);
                        uDefaults.setValidity("");
                        uDefaults.setEtisalatServerList("");
                        uDefaults.setDuServerList("");
                        uDefaults.setRemainingDays("");
                        uDefaults.setNextRefreshTime(0);
                        uDefaults.save();

                        // The TOS flag is read from the outer userDefaults instance created before
                        // binding.
                        if (userDefaults.isTos()) {
                            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                            SplashActivity.this.startActivity(intent);
                            SplashActivity.this.finish();
                            SplashActivity.this.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                        } else {
                            openTos();
                        }
                    }
                    else {
                        // An active VPN skips the login checks; the two Application flags are set
                        // before DemoActivity opens.
                        if(service.getConnectionState() == OpenVpnService.STATE_CONNECTED) {
                            Application.isOpenConnect = true;
                            Application.isConnected = true;
                            openDemo();
                        } else {
                            if (userDefaults.isTos()) {
                                routeAfterCheck();
                            } else {
                                openTos();
                            }
                        }
                    }

                }

            };

        }

    }

    void openDemo(){
        Intent intent = new Intent(SplashActivity.this, DemoActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    void routeAfterCheck(){

        UserDefaults userDefaults = new UserDefaults(getApplicationContext());

        // All five conditions must hold. A missing credential, an empty server list or a cleared
        // flag sends the user to LoginActivity.
        if (!userDefaults.getUserName().isEmpty() &&
                !userDefaults.getPassword().isEmpty() &&
                userDefaults.getEtisalatServerList().length() > 0 &&
            userDefaults.getDuServerList().length() > 0 && userDefaults.isLoggedIn()) {

            openDemo();

        }
        else {

            startActivity(new Intent(this, LoginActivity.class));
            finish();
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        }

    }


    /**
     * Reads the document behind Application's ref and stores the link URLs. When so_url is
     * non-empty, it also stores the config and reset URLs, then routes. If so_url is missing or
     * empty, no routing happens and the splash stays. A missing document or a failed read only
     * shows a toast.
     */
    void fetchServerConfig(){

        final UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        Application.getInstance().ref.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                if(documentSnapshot != null && documentSnapshot.exists()) {
                    String base = documentSnapshot.getString("so_url");
                    userDefaults.setPushUrl(documentSnapshot.getString("push_url"));
                    userDefaults.setPrivacyUrl(documentSnapshot.getString("privacyUrl"));
                    userDefaults.setAboutUrl(documentSnapshot.getString("aboutUrl"));
                    userDefaults.setTermUrl(documentSnapshot.getString("termUrl"));
                    userDefaults.setFaqUrl(documentSnapshot.getString("faqUrl"));
                    userDefaults.setDisclaimerUrl(documentSnapshot.getString("disclaimerUrl"));
                    // Link URLs are saved even when so_url is absent.
                    userDefaults.save();
                    if(base != null && !base.isEmpty()){
                        userDefaults.setConfigURL(base);
                        userDefaults.setResetUrl(documentSnapshot.getString("reset_url"));
                        userDefaults.save();
                        if(userDefaults.isTos()){
                            routeAfterCheck();
                        }else {
                            openTos();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Something wrong with google.", Toast.LENGTH_SHORT).show();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                 e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Somethings wrong with google.", Toast.LENGTH_SHORT).show();
            }
        });

    }

    void openTos(){
        startActivity(new Intent(this, TOSActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending two-second callback so checkServerConfig never runs on a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        if(mConn != null){
            // Closes any dialog and unbinds from the service so the connection is not kept after
            // destruction.
            mConn.stopActiveDialog();
            mConn.unbind();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // bind again the connector that onPause unbound
        if(mConn != null){
            // The old connector is unbound before checkServerConfig replaces mConn with a new one,
            // which binds and routes again.
            mConn.unbind();
            checkServerConfig();
        }
    }

    @Override
    protected void onPause() {
        // With the connector unbound, no routing happens while the activity is in the background.
        if(mConn != null){
            mConn.stopActiveDialog();
            mConn.unbind();
        }
        super.onPause();
    }

}
