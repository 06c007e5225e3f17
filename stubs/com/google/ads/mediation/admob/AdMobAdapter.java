// Stand-in for Google Mobile Ads (an ad service, not rebuilt): it never fills an ad.
package com.google.ads.mediation.admob;

/** The key under which AdMob network extras (such as "npa") are attached to a request. */
public class AdMobAdapter {
}
