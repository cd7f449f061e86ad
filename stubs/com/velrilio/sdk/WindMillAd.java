package com.velrilio.sdk;

/**
 * Stand-in for the ad mediation SDK's entry point: holds the privacy settings and ad config that
 * the host app sets and the network adapters read. Defaults: personal data may be collected,
 * consent and age restriction unknown, age 0, adult, no ad config.
 */
public class WindMillAd {
    private static final WindMillAd INSTANCE = new WindMillAd();

    private boolean canCollectPersonalInformation = true;
    private WindMillConsentStatus userGDPRConsentStatus = WindMillConsentStatus.UNKNOWN;
    private WindMillUserAgeStatus ageRestrictedStatus = WindMillUserAgeStatus.WindAgeRestrictedStatusUnknown;
    private int userAge;
    private boolean adult = true;
    private WMAdConfig adConfig;

    public static WindMillAd sharedAds() {
        return INSTANCE;
    }

    public boolean canCollectPersonalInformation() {
        return canCollectPersonalInformation;
    }

    public void setCanCollectPersonalInformation(boolean canCollect) {
        canCollectPersonalInformation = canCollect;
    }

    public WindMillConsentStatus getUserGDPRConsentStatus() {
        return userGDPRConsentStatus;
    }

    public void setUserGDPRConsentStatus(WindMillConsentStatus status) {
        userGDPRConsentStatus = status;
    }

    public WindMillUserAgeStatus getAgeRestrictedStatus() {
        return ageRestrictedStatus;
    }

    public void setAgeRestrictedStatus(WindMillUserAgeStatus status) {
        ageRestrictedStatus = status;
    }

    public int getUserAge() {
        return userAge;
    }

    public void setUserAge(int age) {
        userAge = age;
    }

    public boolean isAdult() {
        return adult;
    }

    public void setAdult(boolean isAdult) {
        adult = isAdult;
    }

    public WMAdConfig getAdConfig() {
        return adConfig;
    }

    public void setAdConfig(WMAdConfig config) {
        adConfig = config;
    }
}
