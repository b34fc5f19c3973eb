// Stand-in for the Amazon Mobile Ads SDK, which no registry here serves: no network, no real ads.
package com.amazon.device.ads;

public class AdTargetingOptions {
    private Long floorPrice;

    public AdTargetingOptions setFloorPrice(long floorPriceInMicros) {
        floorPrice = floorPriceInMicros;
        return this;
    }

    /** The floor in micros, or "none" when none was set. */
    String describeFloor() {
        return floorPrice == null ? "none" : String.valueOf(floorPrice);
    }
}
