package app.ads.unified;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

/**
 * Logs native ad load failures at debug level. It does not retry.
 */
public final class NativeAdLogListener extends AdListener {
    public NativeAdLogListener() {
    }

    @Override
    public void onAdFailedToLoad(int i) {
        StringBuilder sb = new StringBuilder();
        sb.append("Failed to load native ad: ");
        sb.append(i);
        // The error code is the only detail logged.
        Log.d("errpor", sb.toString());
    }
}
