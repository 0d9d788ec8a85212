/* Stand-in for the Google Mobile Ads client: why an ad failed to load. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
