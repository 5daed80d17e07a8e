package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's request, which is not served: it carries nothing.
 */
public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
