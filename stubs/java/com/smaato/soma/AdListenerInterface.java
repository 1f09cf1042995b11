// Stand-in for the Smaato SOMA SDK's AdListenerInterface: told of each banner request's outcome.
package com.smaato.soma;

public interface AdListenerInterface {
    void onReceiveAd(AdDownloaderInterface adDownloader, ReceivedBannerInterface receivedBanner);
}
