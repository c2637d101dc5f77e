/*
 * Ad listener that only logs the error code when a native ad fails to load; other events keep
 * AdListener's defaults.
 */
package app.ads.unified;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

public final class NativeAdLogListener extends AdListener {
    public NativeAdLogListener() {
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.d("errpor", "Failed to load native ad: " + errorCode);
    }
}
