// Stand-in for the Smaato SOMA SDK's BannerStatus: whether a banner request succeeded.
package com.smaato.soma.bannerutilities.constant;

public enum BannerStatus {
    SUCCESS,
    ERROR
}
