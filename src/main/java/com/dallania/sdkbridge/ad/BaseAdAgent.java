/*
 * Declares the ad operations that a concrete agent must implement. Type and placement arrive as
 * plain strings from the game, and the implementing agent decides what their values mean.
 */
package com.dallania.sdkbridge.ad;

import com.dallania.sdkbridge.AndroidAgent;

/**
 * Ad agent: loads and shows ads by type and placement.
 */
public abstract class BaseAdAgent extends AndroidAgent {

    public abstract void callEntryAdScenario(String scenarioId, String adPlacement);

    public abstract boolean callIsAdReady(String adType, String adPlacement);

    public abstract void callSetAdPersonalized(boolean isOn);

    public abstract void callLoadAd(String adType, String adPlacement);

    public abstract void callLoadAllAd(String adType);

    public abstract void callShowAd(String adType, String adPlacement);
}
