/*
 * Receives a mediator's banner outcome: the loaded view, or the view with an error code.
 */
package com.elviza.android.ads;

import android.view.View;

public interface BannerListener {
    void onBannerAdLoaded(Mediator mediator, View view);

    void onBannerAdFailed(Mediator mediator, View view, int errorCode);
}
