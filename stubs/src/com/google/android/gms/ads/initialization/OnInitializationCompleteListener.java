/* Stand-in for the Google Mobile Ads client: called when start-up of the ads client completes. */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
