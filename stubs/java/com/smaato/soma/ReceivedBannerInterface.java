// Stand-in for the Smaato SOMA SDK's ReceivedBannerInterface: the outcome of a banner request.
package com.smaato.soma;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

public interface ReceivedBannerInterface {
    BannerStatus getStatus();

    String getErrorCode();

    String getErrorMessage();
}
