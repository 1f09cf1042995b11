// Stand-in for the Facebook Audience Network SDK's NativeAd: one loaded native ad with no content, as NativeAdsManager hands it out.
package com.facebook.ads;

import android.content.Context;

public class NativeAd implements Ad {
    public NativeAd(Context context, String placementId) {
    }

    @Override
    public void loadAd() {
    }

    @Override
    public void destroy() {
    }
}
