package com.velrilio.sdk;

/** Stand-in for the mediation SDK's ad config: carries the app's device-data controller. */
public class WMAdConfig {
    private final WMCustomController customController;

    public WMAdConfig(WMCustomController customController) {
        this.customController = customController;
    }

    public WMCustomController getCustomController() {
        return customController;
    }
}
