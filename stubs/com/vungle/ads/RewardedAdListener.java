package com.vungle.ads;

/** Stand-in for the Vungle rewarded ad listener: also hears that the user earned the reward. */
public interface RewardedAdListener extends BaseAdListener {
    void onAdRewarded(BaseAd baseAd);
}
