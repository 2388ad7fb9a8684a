/*
 * Sets up process-wide services when the app starts: font injection, the openconnect and stoken
 * native libraries, the profile manager and fragment cache, OneSignal push, Firestore and Mobile
 * Ads. A Firestore snapshot listener copies remote settings into UserDefaults, including the push
 * URL that updatePushID later reads. When OneSignal reports a changed user ID and a user name is
 * stored, updatePushID sends that ID to the push URL off the main thread. Static flags hold state
 * shared across the process.
 */
package com.lannodor;

import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import app.openconnect.core.FragCache;
import app.openconnect.core.ProfileManager;
import app.utils.NotificationReceivedHandler;
import app.utils.UserDefaults;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.onesignal.OneSignal;
import com.lannodor.requestHandler.ApiUtils;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class Application extends android.app.Application {

    /**
     * Set by the constructor, so it is filled once the system creates the application object.
     */
    private static Application instance;
    /**
     * Static flags start false each time the process starts and are shared through the class
     * rather than the instance.
     */
    public static boolean isOpenConnect = false;
    public static boolean isConnectAttempted = false;
    public static boolean isAdsShown = false;
    public static boolean isConnected = false;
    public FirebaseFirestore db;
    public DocumentReference ref;
    public String ssps = "Ts(Trjslas";
    public String suffix = "-5498342";
    /**
     * Sent together with deviceType on every push registration in updatePushID.
     */
    public String customAppID = "51";
    public String deviceType = "1";

    /**
     * Throws IllegalStateException if called before the constructor has run.
     */
    public static Application getInstance() {
        if (instance == null)
            throw new IllegalStateException();
        return instance;
    }

    public Application() {
        instance = this;
    }

    /**
     * Requires ref to be set first, which is why onCreate calls this after building ref. The
     * listener runs on every change to the document.
     */
    private void setListeners() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        // The error argument is not checked; a null snapshot is simply skipped.
        ref.addSnapshotListener((documentSnapshot, error) -> {
            if (documentSnapshot != null && documentSnapshot.exists()) {
                String soURL = documentSnapshot.getString("so_url");
                // Empty or missing values keep the previously stored value. reset_url is updated
                // only alongside a usable so_url, even if reset_url itself is null.
                if (soURL != null && !soURL.isEmpty()) {
                    userDefaults.setConfigURL(soURL);
                    userDefaults.setResetUrl(documentSnapshot.getString("reset_url"));
                }
                String sni = documentSnapshot.getString("websn");
                if (sni != null && !sni.isEmpty()) {
                    userDefaults.setSni(sni);
                }
                String duServerList = documentSnapshot.getString("valdu");
                if (duServerList != null && !duServerList.isEmpty()) {
                    userDefaults.setDuServerList(duServerList);
                }
                String dataValue = documentSnapshot.getString("data");
                if (dataValue != null && !dataValue.isEmpty()) {
                    userDefaults.setDataValue(dataValue);
                }
                // Unlike the fields above, these are written even when missing, so a removed field
                // becomes null.
                userDefaults.setPushUrl(documentSnapshot.getString("push_url"));
                userDefaults.setPrivacyUrl(documentSnapshot.getString("privacyUrl"));
                userDefaults.setAboutUrl(documentSnapshot.getString("aboutUrl"));
                userDefaults.setTermUrl(documentSnapshot.getString("termUrl"));
                userDefaults.setFaqUrl(documentSnapshot.getString("faqUrl"));
                userDefaults.setDisclaimerUrl(documentSnapshot.getString("disclaimerUrl"));
                // All setters above take effect only after this save call.
                userDefaults.save();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed before onCreate so that classes in secondary dex files can be loaded during
        // startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("myfonts/Montserrat-SemiBold.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        // Native methods in classes backed by these libraries fail until the libraries are loaded.
        System.loadLibrary("openconnect");
        System.loadLibrary("stoken");
        ProfileManager.init(getApplicationContext());
        FragCache.init();
        // OneSignal Initialization
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .setNotificationReceivedHandler(new NotificationReceivedHandler())
                .init();
        // The ID is compared case-insensitively with the stored one. For example, if the stored ID
        // is empty and a new ID arrives, it is saved. The server is notified only if a user name
        // is also stored, so a user with no stored name gets the ID saved locally but not sent.
        OneSignal.idsAvailable((userId, registrationId) -> {
            if (registrationId != null) {
                UserDefaults userDefaults = new UserDefaults(getApplicationContext());
                if (!userDefaults.getOneSignalID().equalsIgnoreCase(userId)) {
                    userDefaults.setOneSignalID(userId);
                    userDefaults.save();
                    if (!userDefaults.getUserName().isEmpty()) {
                        updatePushID();
                    }
                }
            }
        });
        OneSignal.setSubscription(true);
        //Firebase Initialization
        FirebaseApp.initializeApp(this);
        db = FirebaseFirestore.getInstance();
        // Must be assigned before setListeners, which attaches the listener to this reference.
        ref = db.collection("lannodor").document("s9diZPXkDfffaM0GasCc");
        setListeners();
        // Ad-Mob Initialization
        try {
            // Exceptions are caught and printed so that a failed ad setup does not stop startup.
            MobileAds.initialize(getApplicationContext(), getString(R.string.admob_app_id));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses whatever push URL, user name and OneSignal ID were last saved. The request runs on the
     * io scheduler and results come back on the main thread. Responses and errors are only logged.
     */
    public void updatePushID() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        ApiUtils.getAPIService()
                .setPush(userDefaults.getPushUrl(), userDefaults.getUserName(), userDefaults.getOneSignalID(),
                        deviceType, customAppID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String value) {
                        Log.e("Update Push : ", value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("Update Push : ", e.toString());
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
