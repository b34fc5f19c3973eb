package com.elviza.android.ads;

/** One configured ad partner: its name, ad type (such as "interstitial"), SDK key and floor. */
public class Partner {
    private final String partnerName;
    private final String type;
    private final String sdkKey;
    /**
     * In the Amazon tests, a floor of 0 is sent as none and 1.25 as 1250000.
     */
    private final float floor;

    public Partner(String partnerName, String type, String sdkKey, float floor) {
        this.partnerName = partnerName;
        this.type = type;
        this.sdkKey = sdkKey;
        this.floor = floor;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public String getType() {
        return type;
    }

    /**
     * A null or empty key makes the Amazon load fail with code 0 in the tests.
     */
    public String getSdkKey() {
        return sdkKey;
    }

    public float getFloor() {
        return floor;
    }
}
