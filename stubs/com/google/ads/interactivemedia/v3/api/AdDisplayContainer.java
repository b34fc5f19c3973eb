// Stand-in for Google's IMA SDK, which no registry here serves: no network, no real video.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

/** Where the ad's UI would be shown; the stand-in shows none, so it keeps no container. */
public class AdDisplayContainer {
    AdDisplayContainer() {
    }

    public void setAdContainer(ViewGroup adContainer) {
    }
}
