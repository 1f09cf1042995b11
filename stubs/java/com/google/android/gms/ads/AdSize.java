// Stand-in for the AdMob SDK's AdSize: a banner's size (the stand-in banners stay empty).
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    public AdSize(int width, int height) {
    }
}
