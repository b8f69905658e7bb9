// Stand-in for Google Mobile Ads' MobileAds: keeps the app id; there is no ad network here.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    static String appId;

    private MobileAds() {
    }

    /**
     * This stub only stores the id, while the SDK also starts itself up here.
     */
    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }
}
