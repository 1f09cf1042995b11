// Stand-in for the Smaato SOMA SDK's AdDownloaderInterface: what downloaded a banner, handed to AdListenerInterface.
package com.smaato.soma;

public interface AdDownloaderInterface {
}
