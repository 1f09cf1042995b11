/*
 * Compile-time defaults that MyApplication copies into its mutable statics when its class loads.
 * reloadPreferences then overwrites each copy with the value Splash saved, so these hold only
 * until a config has been stored.
 */
package id.elritro.plus;

/**
 * Built-in defaults for the settings that Splash saves when the info request does not answer.
 * The ad and API ids are placeholders: the ad SDKs here are stand-ins (see stubs/) and ignore them.
 */
public class ApiKeys {
    /** Default page size ("load_more"): the limit of every paged list request. */
    public static final int loadMoreCount = 10;

    /** YouTube player API key. */
    public static final String googleApiKey = "YOUR_YOUTUBE_API_KEY";

    /**
     * The AdMob app id, copied into MyApplication.admobId and replaced there by the saved
     * admob_id.
     */
    public static final String adMobAppId = "YOUR_ADMOB_APP_ID";
    /** Banner. */
    public static final String adMobBannerId = "YOUR_ADMOB_BANNER_ID";
    /** Interstitial. */
    public static final String adMobInterstitialId = "YOUR_ADMOB_INTERSTITIAL_ID";
    /** Native, small. */
    public static final String adMobNativeSmallId = "YOUR_ADMOB_NATIVE_SMALL_ID";
    /** Native, medium. */
    public static final String adMobNativeMediumId = "YOUR_ADMOB_NATIVE_MEDIUM_ID";
    /** Native, large. */
    public static final String adMobNativeLargeId = "YOUR_ADMOB_NATIVE_LARGE_ID";
    /** Rewarded video. */
    public static final String adMobRewardId = "YOUR_ADMOB_REWARD_ID";

    /** Audience Network interstitial 1 and 2, native 1 and 2, banner 1 and 2. */
    public static final String facebookInterstitial1Id = "YOUR_FB_INTERSTITIAL1_ID";
    /**
     * The second interstitial and the two native ids feed fbInterstitial2Id, fbNative1Id and
     * fbNative2Id, which reloadPreferences replaces from fb_int2, fb_native1 and fb_native2.
     */
    public static final String facebookInterstitial2Id = "YOUR_FB_INTERSTITIAL2_ID";
    public static final String facebookNative1Id = "YOUR_FB_NATIVE1_ID";
    public static final String facebookNative2Id = "YOUR_FB_NATIVE2_ID";
    public static final String facebookBanner1Id = "YOUR_FB_BANNER1_ID";
    public static final String facebookBanner2Id = "YOUR_FB_BANNER2_ID";
}
