/*
 * Stand-in for Google Mobile Ads' interstitial: the ad is a plain placeholder dialog with a close
 * button. Loading fails with code 0 until MobileAds.initialize() was called.
 */
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final Context context;
    private AdListener listener = new AdListener() { };
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = MobileAds.appId != null;
            if (loaded) listener.onAdLoaded();
            else listener.onAdFailedToLoad(0);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        new AlertDialog.Builder(context)
                .setTitle("Advertisement")
                .setMessage("Placeholder ad")
                .setPositiveButton("Close", (dialog, which) -> listener.onAdClosed())
                .setCancelable(false)
                .show();
    }
}
