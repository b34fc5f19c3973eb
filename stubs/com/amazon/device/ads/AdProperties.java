// Stand-in for the Amazon Mobile Ads SDK, which no registry here serves: no network, no real ads.
package com.amazon.device.ads;

/** What the SDK tells of a loaded ad; the stand-in tells nothing. */
public class AdProperties {
    AdProperties() {
    }
}
