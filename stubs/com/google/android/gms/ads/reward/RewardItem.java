// Stand-in for AdMob's reward of a rewarded video (an ad service).
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
