package com.google.android.gms.ads;

/**
 * Stand-in for the ad network's request: it carries nothing, since no ad is loaded here.
 */
public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
