/*
 * Collects a single credential, logs in against a configured base URL and, on success, stores the
 * returned server data and moves on to DemoActivity. onCreate wires the views and pre-fills the
 * field from UserDefaults. A login tap checks connectivity, then attemptLogin makes sure a device
 * id is stored, and login sends the request on an io thread and handles the reply on the main
 * thread. The reply handler saves the credentials, the server lists built by parseServerList, the
 * expiry and the refresh time, then calls openHome. loginRequest and progressHud are shared
 * between the request and onDestroy, which disposes the one and dismisses the other.
 */
package com.lannodor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.utils.Connectivity;
import app.utils.FProgressHUD;
import app.utils.TimeInterval;
import app.utils.UserDefaults;

import com.lannodor.Application;
import com.lannodor.R;
import com.lannodor.requestHandler.ApiUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    Button loginButton;
    EditText passwordField;
    FProgressHUD progressHud;
    TextView statusText;
    /**
     * Cached device id. It is loaded from UserDefaults on launch when a user name is stored;
     * otherwise attemptLogin generates it on first use.
     */
    String deviceId;
    /**
     * Subscription for the login in flight, kept so onDestroy can dispose it and stop callbacks
     * from reaching a finished activity.
     */
    DisposableObserver<String> loginRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        passwordField = findViewById(R.id.et_password);
        loginButton = findViewById(R.id.btn_login);
        statusText = findViewById(R.id.tv_status);

        UserDefaults userDefaults = new UserDefaults(getApplicationContext());

        // A stored user name means an earlier login succeeded. The field is pre-filled with it,
        // since the same text is also the password, and the saved device id is reused so the
        // server sees the same id.
        if(!userDefaults.getUserName().isEmpty()){

            passwordField.setText(userDefaults.getUserName());

            deviceId = userDefaults.getUdid();

        }

        loginButton.setOnClickListener(view -> {
            // Blank or whitespace-only input is ignored silently and no message is shown.
            if(passwordField.getText().toString().trim().isEmpty()){
                return;
            }
            if(Connectivity.isConnected(getApplicationContext())){
                attemptLogin();
            }else {
                Toast.makeText(getApplicationContext(),
                        "Please check your internet", Toast.LENGTH_SHORT).show();
            }
        });

        TextView tvVersion = findViewById(R.id.tv_version);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            tvVersion.setText("(V" + info.versionName +")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        ImageView showPassButton = findViewById(R.id.show_pass_btn);
        showPassButton.setOnClickListener(v-> {

            if(v.getId() == R.id.show_pass_btn){

                // Compares the current transformation with the shared PasswordTransformationMethod
                // instance. If the text is masked, it switches to HideReturns and shows the hide
                // icon; otherwise it masks the text again.
                if(passwordField.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())){
                    ((ImageView)(v)).setImageResource(R.drawable.hide);

                    //Show Password
                    passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                else{
                    ((ImageView)(v)).setImageResource(R.drawable.show);

                    //Hide Password
                    passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());

                }

            }

        });


        // Created once and reused for every attempt. Auto-dismiss is off, so the HUD stays up
        // until onNext, onError or onDestroy dismisses it.
        progressHud = FProgressHUD.create(LoginActivity.this)
            .setStyle(FProgressHUD.Style.PIE_DETERMINATE)
            .setAutoDismiss(false)
            .setLabel("Please wait");

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    void attemptLogin(){

        statusText.setText("");

        String password = passwordField.getText().toString().trim();

        UserDefaults userDefaults;
        // Both branches write the id back to UserDefaults, so after the first attempt the
        // generated id persists and later launches reuse it.
        if(deviceId == null || deviceId.length() == 0){
            deviceId = uniqueDeviceId(getString(R.string.app));
            userDefaults = new UserDefaults(getApplicationContext());
            userDefaults.setUdid(deviceId);
            userDefaults.save();
        }
        else {
            userDefaults = new UserDefaults(getApplicationContext());
            userDefaults.setUdid(deviceId);
            userDefaults.save();
        }
        // Disabled to block duplicate submissions; onNext and onError both re-enable it.
        loginButton.setEnabled(false);
        // the single input field serves as both username and password
        login(userDefaults.getConfigURL(), password, password, deviceId);

    }


    /**
     * Shows the HUD, starts its animation and sends the password with Application's suffix
     * appended; only the unsuffixed password is saved later. Results are observed on the main
     * thread because the callbacks update views.
     */
    void login(String base, String username, String password, String deviceId){

        progressHud.show();
        simulateProgressUpdate();

        loginRequest = ApiUtils.getAPIService().login(base, username, password + Application.getInstance().suffix, deviceId, "253", "4")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(new DisposableObserver<String>() {
            @Override
            public void onNext(String response) {
                loginButton.setEnabled(true);
                progressHud.dismiss();

                try {
                    // A null or empty body is treated as a connection failure.
                    if(response != null && !response.equalsIgnoreCase("")){

                        JSONObject jsonObject = new JSONObject(response);
                        // getString throws when a key is absent. The catch below shows that
                        // exception's message, so a success reply missing any of these fields
                        // stores nothing.
                        if(jsonObject.getString("response_code").equals("1")){
                            String server = jsonObject.getString("server_ip");
                            String duServer = jsonObject.getString("server_ip_du");
                            String days = jsonObject.getString("expire_in_days");
                            JSONArray array = jsonObject.getJSONArray("ip_bundle");
                            String validity = jsonObject.getString("validity_date");
                            // With an empty ip_bundle nothing is saved and the screen does not
                            // change; the HUD is already dismissed and statusText stays blank.
                            if(array != null && array.length() > 0){
                                UserDefaults userDefaults = new UserDefaults(getApplicationContext());
                                userDefaults.setUserName(username);
                                userDefaults.setPassword(password);
                                parseServerList(array.toString());
                                userDefaults.setServer(server);
                                userDefaults.setDuServer(duServer);
                                userDefaults.setRemainingDays(days);
                                // SplashActivity compares this time with the current time to
                                // decide when to force a new login.
                                userDefaults.setNextRefreshTime(TimeInterval.getNextRefreshTime());
                                userDefaults.setValidity(validity);
                                userDefaults.setLoggedIn(true);
                                userDefaults.save();

                                // Values are saved before openHome, so the next screen reads the
                                // new data.
                                openHome();

                                // The push id is refreshed only when a OneSignal id is already
                                // stored.
                                if(!userDefaults.getOneSignalID().isEmpty()){
                                    Application.getInstance().updatePushID();
                                }

                            }
                        }
                        else {
                            String msg = jsonObject.getString("message");
                            statusText.setText(msg);
                            // A message containing "cannot use" also clears both server lists and
                            // the logged-in flag, so SplashActivity's routeAfterCheck sends the
                            // user back to login.
                            if(!msg.isEmpty() && msg.contains("cannot use")){
                                UserDefaults userDefaults = new UserDefaults(getApplicationContext());
                                userDefaults.setDuServerList("");
                                userDefaults.setEtisalatServerList("");
                                userDefaults.setLoggedIn(false);
                                userDefaults.save();
                            }
                        }

                    }else {
                        statusText.setText("Could not connect to server.");
                    }
                } catch (Exception e) {
                    statusText.setText("" + e.getLocalizedMessage());
                }

            }

            @Override
            public void onError(Throwable e) {
                loginButton.setEnabled(true);
                progressHud.dismiss();
                statusText.setText("Could not connect to server.");
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Disposing first stops a late reply from touching views or starting DemoActivity after
        // destruction.
        if (loginRequest != null) loginRequest.dispose();
        progressHud.dismiss();
        super.onDestroy();
    }

    void openHome(){
        Log.e(getClass().getName(), "moving to homeview");
        // finish removes login from the back stack, so Back from DemoActivity does not return
        // here.
        Application.isOpenConnect = true;
        Intent intent = new Intent(this, DemoActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * Splits ip_bundle entries into two comma-separated lists. Network 0 adds its ip to
     * duServerList and, when connection_type is 2, its ssl_ip to etisalatServerList. Network 2
     * adds only its ip, and network 1 adds only its ssl_ip when connection_type is 2; other values
     * are skipped. Example: [{network 0, type 2, ip A, ssl_ip B}, {network 2, ip C}, {network 1,
     * type 1}] gives etisalatServerList "B" and duServerList "A,C".
     */
    void parseServerList(String serverList){
        String etisalatServerList = "";
        String duServerList = "";
        try {
            JSONArray array = new JSONArray(serverList);
            for(int i  = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                if(jsonObject != null){
                    String ip = jsonObject.getString("ip");
                    int network = jsonObject.getInt("network");
                    int connection = jsonObject.getInt("connection_type");
                    String sslIp = jsonObject.getString("ssl_ip");
                    if(network == 0){
                        if (connection == 2) {
                            if(etisalatServerList.isEmpty()){
                                etisalatServerList = sslIp;
                            }else {
                                etisalatServerList += "," + sslIp;
                            }
                        }
                        if(duServerList.isEmpty()){
                            duServerList = ip;
                        }else {
                            duServerList += "," + ip;
                        }
                    }else if(network == 2){
                        if(duServerList.isEmpty()){
                            duServerList = ip;
                        }else {
                            duServerList += "," + ip;
                        }
                    }else if(network == 1){
                        if (connection == 2) {
                            if(etisalatServerList.isEmpty()){
                                etisalatServerList = sslIp;
                            }else {
                                etisalatServerList += "," + sslIp;
                            }
                        }
                    }
                }
            }

            UserDefaults userDefaults = new UserDefaults(getApplicationContext());
            // An empty list leaves the stored value unchanged rather than clearing it.
            if(!etisalatServerList.isEmpty()){
                userDefaults.setEtisalatServerList(etisalatServerList);
            }
            if(!duServerList.isEmpty()){
                userDefaults.setDuServerList(duServerList);
            }

            userDefaults.save();

        } catch (Exception e) {
            // A malformed entry, such as a missing key or a non-integer network, ends up here
            // before anything is saved, so neither list is updated.
            e.printStackTrace();
        }

    }
    //generate Unique device id
    public static String uniqueDeviceId(String base){
        // Joins build properties and base with hyphens, lower-cases the result, then strips
        // underscores and spaces. The result stays the same for the same device build and base;
        // for example, model "Pixel 7" contributes "pixel7".
        String deviceId = Build.BOARD + "-" + Build.BRAND + "-" + Build.MODEL + "-"
                + Build.MANUFACTURER + "-" + Build.PRODUCT + "-" + Build.BOOTLOADER
                + "-" + Build.DISPLAY + "-" + Build.HOST + "-" + Build.ID + "-" + base;

        deviceId = deviceId.toLowerCase();

        try {
            deviceId = deviceId.replaceAll("_", "");
        }
        catch (Exception e){ e.printStackTrace(); }
        try {
            deviceId = deviceId.replaceAll(" ", "");
        }
        catch (Exception e){ e.printStackTrace(); }
        return deviceId;
    }

    /**
     * Steps the pie by one every 30 ms after a 50 ms start. When the counter reaches 100 it wraps
     * to 0, so the pie keeps cycling until the dismissed HUD reports isShowing false, and then the
     * runnable stops reposting.
     */
    public void simulateProgressUpdate() {
        progressHud.setMaxProgress(100);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            int progress = 0;
            @Override
            public void run() {
                progress++;
                if (progress == 100) {
                    progress = 0;
                }
                progressHud.setProgress(progress);
                if (progress < 100 && progressHud.isShowing()) {
                    handler.postDelayed(this, 30);
                }else{
                    progress = 0;
                }
            }
        }, 50);
    }

}
