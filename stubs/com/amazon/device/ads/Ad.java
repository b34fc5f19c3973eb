// Stand-in for the Amazon Mobile Ads SDK, which no registry here serves: no network, no real ads.
package com.amazon.device.ads;

/** An ad that loads through the SDK: an AdLayout or an InterstitialAd. */
public interface Ad {
}
