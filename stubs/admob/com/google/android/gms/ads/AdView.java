// Stand-in for AdMob's AdView (play-services-ads is not served here, and an ad service is not
// rebuilt): an empty view that layouts can inflate. loadAd requests and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * AdMob's AdView is a ViewGroup; this one is a plain View.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
