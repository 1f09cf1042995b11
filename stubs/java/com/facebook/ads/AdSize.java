// Stand-in for the Facebook Audience Network SDK's AdSize: a banner's size (the stand-in banners stay empty).
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);

    /**
     * Ignores both sizes; the SDK keeps them.
     */
    public AdSize(int width, int height) {
    }
}
