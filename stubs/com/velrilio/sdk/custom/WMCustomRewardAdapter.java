package com.velrilio.sdk.custom;

/**
 * Stand-in for the mediation SDK's rewarded video adapter base: a full-screen adapter that also
 * reports whether the user earned the reward.
 */
public abstract class WMCustomRewardAdapter extends WMCustomInterstitialAdapter {

    public void callVideoAdReward(boolean hasReward) {
        report("callVideoAdReward(" + hasReward + ")");
    }
}
