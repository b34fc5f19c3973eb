package com.elviza.android.ads;

import org.json.JSONObject;

/** One ad request's options: its custom targeting, which may be null. */
public class AdRequest {
    private final JSONObject customTargeting;

    public AdRequest(JSONObject customTargeting) {
        this.customTargeting = customTargeting;
    }

    /**
     * Null or empty targeting leaves the ad tag URL unchanged, as the controller test expects.
     */
    public JSONObject getCustomTargeting() {
        return customTargeting;
    }
}
