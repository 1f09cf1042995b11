// Stand-in for the StartApp SDK's Mrec: an empty medium-rectangle banner view.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Never requests an ad, unlike StartApp's Mrec, which loads one itself.
 */
public class Mrec extends FrameLayout {
    public Mrec(Context context) {
        super(context);
    }

    public Mrec(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
