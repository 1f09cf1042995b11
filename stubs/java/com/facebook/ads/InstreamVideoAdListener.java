// Stand-in for the Facebook Audience Network SDK's InstreamVideoAdListener: AdListener plus video complete.
package com.facebook.ads;

public interface InstreamVideoAdListener extends AdListener {
    void onAdVideoComplete(Ad ad);
}
