package com.amazon.device.ads;

/**
 * Stand-in for the second ad network's listener: nothing calls it, since no ad is loaded here.
 */
public interface AdListener {

    void onAdLoaded(Ad ad, AdProperties adProperties);

    void onAdFailedToLoad(Ad ad, AdError adError);

    void onAdExpanded(Ad ad);

    void onAdCollapsed(Ad ad);

    void onAdDismissed(Ad ad);
}
