package com.velrilio.sdk;

/** Stand-in for the mediation SDK's age restriction status. */
public enum WindMillUserAgeStatus {
    WindAgeRestrictedStatusUnknown, WindAgeRestrictedStatusYES, WindAgeRestrictedStatusNO
}
