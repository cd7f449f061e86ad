package com.applovin.mediation;

/** Stand-in for the MAX banner formats. */
public enum MaxAdFormat {
    BANNER, MREC
}
