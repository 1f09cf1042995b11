// Stand-in for the Smaato SOMA SDK's InterstitialAdListener: the callbacks an interstitial reports through.
package com.smaato.soma.interstitial;

public interface InterstitialAdListener {
    void onReadyToShow();

    void onWillShow();

    void onWillOpenLandingPage();

    void onWillClose();

    void onFailedToLoadAd();
}
