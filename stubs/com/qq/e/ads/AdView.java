// Stand-in for the GDT ad SDK (com.qq.e.ads, not served by any registry): the ad banner. It shows
// nothing and fetches nothing.
package com.qq.e.ads;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    /**
     * The size and ids are ignored, unlike in the SDK.
     */
    public AdView(Activity activity, AdSize size, String appId, String positionId) {
        super(activity);
    }

    public void fetchAd(AdRequest request) {
    }
}
