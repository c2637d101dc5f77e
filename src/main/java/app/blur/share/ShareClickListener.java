package app.blur.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;

import calrolix.autoblur.image.R;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class ShareClickListener implements View.OnClickListener {
    public final SavedMediaAdapter adHolder;
    public final StringBuilder path;

    public ShareClickListener(SavedMediaAdapter adapter, StringBuilder path) {
        this.adHolder = adapter;
        this.path = path;
    }

    @Override
    public final void onClick(View view) {
        try {
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            if (SavedMediaAdapter.getInterstitialAd(this.adHolder).isLoaded()) {
                SavedMediaAdapter.getInterstitialAd(this.adHolder).show();
                // The listener is attached right after show(); the close callback only runs once
                // the user dismisses the ad, by which time it is in place.
                SavedMediaAdapter.getInterstitialAd(this.adHolder).setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // A fresh interstitial is requested first so a later click can find a
                        // loaded ad again.
                        ShareClickListener.this.adHolder.loadInterstitialAd();
                        Context context = ShareClickListener.this.adHolder.context;
                        File file = new File(ShareClickListener.this.path.toString());
                        if (context != null) {
                            Uri uri = null;
                            // intent is a captured final local assigned a new Intent, so this
                            // branch is never taken.
                            if (intent == null) {
                                Intrinsics.checkNotNullParameter(intent, "intent");
                                throw null;
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                Context applicationContext = context.getApplicationContext();
                                Intrinsics.checkExpressionValueIsNotNull(applicationContext, "context.applicationContext");
                                uri = FileProvider.getUriForFile(context, applicationContext.getPackageName() + ".provider", file);
                                Intrinsics.checkExpressionValueIsNotNull(uri, "FileProvider.getUriForFi\u2026Name + \".provider\", file)");
                            } else {
                                // Below N a plain file URI is accepted.
                                uri = Uri.fromFile(file);
                                Intrinsics.checkExpressionValueIsNotNull(uri, "Uri.fromFile(file)");
                            }
                            intent.setDataAndType(uri, "image/*");
                            ShareClickListener.this.adHolder.context.startActivity(intent);
                            return;
                        }
                        // Reached only when the adapter has no context; checkNotNullParameter then
                        // throws.
                        Intrinsics.checkNotNullParameter(context, "context");
                        throw null;
                    }
                });
            } else {
                Context context = this.adHolder.context;
                File file = new File(this.path.toString());
                if (context != null) {
                    Uri uri = null;
                    // Same URI choice as in the ad branch: a FileProvider content URI with a read
                    // grant from N upwards, a file URI below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Context applicationContext = context.getApplicationContext();
                        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "context.applicationContext");
                        uri = FileProvider.getUriForFile(context, applicationContext.getPackageName() + ".provider", file);
                        Intrinsics.checkExpressionValueIsNotNull(uri, "FileProvider.getUriForFi\u2026Name + \".provider\", file)");
                    } else {
                        uri = Uri.fromFile(file);
                        Intrinsics.checkExpressionValueIsNotNull(uri, "Uri.fromFile(file)");
                    }
                    intent.setDataAndType(uri, "image/*");
                    this.adHolder.context.startActivity(intent);
                    return;
                }
                // Reached only when the adapter has no context; checkNotNullParameter then throws.
                Intrinsics.checkNotNullParameter(context, "context");
                throw null;
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this.adHolder.context, R.string.app_name, Toast.LENGTH_SHORT).show();
        }
    }
}
