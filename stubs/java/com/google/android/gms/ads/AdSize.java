package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's banner size, which is not served: only the size the app asks for.
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    final int mWidth;
    final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
