/* Stand-in for the Google Mobile Ads client: a request for an ad. */
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code of a load that the ad server had no ad for. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
