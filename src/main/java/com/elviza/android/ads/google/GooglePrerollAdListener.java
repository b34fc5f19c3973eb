package com.elviza.android.ads.google;

/** Hears a GoogleVideoController's preroll events, each under the controller's slot id. */
interface GooglePrerollAdListener {
    void onPrerollAdLoaded(GoogleVideoController controller, String slotId);

    void onPrerollAdShown(GoogleVideoController controller, String slotId);

    void onPrerollAdCompleted(GoogleVideoController controller, String slotId);

    /**
     * An ftp ad tag URL gives code 3 in the tests, and no other callback follows it.
     */
    void onPrerollAdFailed(GoogleVideoController controller, String slotId, int errorCode);
}
