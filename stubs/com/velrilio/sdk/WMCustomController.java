package com.velrilio.sdk;

/**
 * Stand-in for the mediation SDK's device-data controller: the app overrides it to forbid uses
 * of device data; by default they are allowed.
 */
public class WMCustomController {
    public boolean isCanUseAndroidId() {
        return true;
    }
}
