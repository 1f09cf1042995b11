// Stand-in for the Smaato SOMA SDK's VASTAdListener: the callbacks a video ad reports through.
package com.smaato.soma.video;

public interface VASTAdListener {
    void onReadyToShow();

    void onWillShow();

    void onWillOpenLandingPage();

    void onWillClose();

    void onFailedToLoadAd();
}
