package app.ads.unified.utils;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

/**
 * Starts Google Mobile Ads for the process.
 */
public final class AdsHelper {
    private AdsHelper() {
    }

    public static void initialize(Context context) {
        MobileAds.initialize(context);
    }
}
