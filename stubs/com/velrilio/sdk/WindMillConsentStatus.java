package com.velrilio.sdk;

/** Stand-in for the mediation SDK's GDPR consent status. */
public enum WindMillConsentStatus {
    UNKNOWN, ACCEPT, DENIED
}
