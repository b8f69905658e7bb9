// Stand-in for Google Mobile Ads' InterstitialAd: with no ad network here every load answers no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    /**
     * This stub keeps the id but never reads it, while the SDK uses the ad unit id to choose what
     * to request.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Tells the listener set by then onAdFailedToLoad(3), no fill, on the main looper after this returns. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(3);
            }
        });
    }

    /** No ad is ever loaded, so nothing shows. */
    public void show() {
    }
}
