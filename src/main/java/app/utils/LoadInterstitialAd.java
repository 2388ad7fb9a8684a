package app.utils;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.util.concurrent.TimeUnit;

/** Loads one interstitial and shows it as soon as it is loaded. */
public class LoadInterstitialAd {

    /** The least time between two interstitials. */
    static final long AD_INTERVAL = TimeUnit.MINUTES.toMillis(30);

    /** With finishOnClose, the activity is finished once the ad is closed. */
    public void initializeAndShowAd(Activity activity, boolean finishOnClose) {
        InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (activity.isFinishing()) return;
                UserDefaults userDefaults = new UserDefaults(activity.getApplicationContext());
                userDefaults.setNextAdTime(TimeInterval.getCurrentTime() + AD_INTERVAL);
                userDefaults.save();
                interstitialAd.show();
            }

            @Override
            public void onAdClosed() {
                if (finishOnClose) activity.finish();
            }
        });
        interstitialAd.loadAd();
    }
}
