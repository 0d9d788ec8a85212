/* Stand-in for the Google Mobile Ads client: the state of the ad adapters after start-up. */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
