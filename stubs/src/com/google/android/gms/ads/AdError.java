/* Stand-in for the Google Mobile Ads client: why an ad failed. */
package com.google.android.gms.ads;

public class AdError {
}
