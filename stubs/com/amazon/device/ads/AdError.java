// Stand-in for the Amazon Mobile Ads SDK, which no registry here serves: no network, no real ads.
package com.amazon.device.ads;

public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
