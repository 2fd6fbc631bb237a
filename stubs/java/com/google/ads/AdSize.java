/*
 * Stand-in for the old AdMob SDK's banner size: the app only names the standard banner.
 * No ad service can be had here.
 */
package com.google.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
