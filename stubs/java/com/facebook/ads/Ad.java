// Stand-in for the Facebook Audience Network SDK's Ad: what every ad is, handed to the listeners' callbacks.
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
