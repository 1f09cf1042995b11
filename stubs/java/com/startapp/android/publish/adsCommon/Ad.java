// Stand-in for the StartApp SDK's Ad: an ad, handed to AdEventListener's callbacks.
package com.startapp.android.publish.adsCommon;

public class Ad {
}
