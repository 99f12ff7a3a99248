// Stand-in for AdMob's RewardItem: the reward a played video hands to onRewarded.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
