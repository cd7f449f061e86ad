package com.velrilio.sdk;

/** Stand-in for the mediation SDK's error codes that adapters report. */
public enum WindMillError {
    ERROR_AD_ADAPTER_LOAD(600100),
    ERROR_AD_ADAPTER_PLAY(600101);

    private final int errorCode;

    WindMillError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
