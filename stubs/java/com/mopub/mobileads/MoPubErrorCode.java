/*
 * Stand-in for MoPub's error codes, the reason handed to a failed interstitial. No ad server can
 * be had here.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    /**
     * Only NO_FILL exists here, while MoPub's enum has many more codes.
     */
    NO_FILL
}
