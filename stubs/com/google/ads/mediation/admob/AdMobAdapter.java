// Stand-in for AdMob's AdMobAdapter: only a key for the network extras bundle.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
