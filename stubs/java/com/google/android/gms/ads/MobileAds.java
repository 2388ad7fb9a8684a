/*
 * Stand-in for Google Mobile Ads, which no registry here serves and which is not rebuilt. It
 * records the app id; interstitials load only after initialize().
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    static String appId;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }
}
