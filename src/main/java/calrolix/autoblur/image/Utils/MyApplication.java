/*
 * Starts the Audience Network SDK and the app's AdsHelper once, when the application process is
 * created and before any activity or service runs.
 */
package calrolix.autoblur.image.Utils;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;

import app.ads.unified.utils.AdsHelper;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AudienceNetworkAds.initialize(this);
        AdsHelper.initialize(this);
    }
}
