/*
 * Holds the Pangle privacy flags: the builder collects them, and a successful PAGSdk.init copies
 * them into the static fields, overwriting earlier values even with -1.
 */
package com.bytedance.sdk.openadsdk.api.init;

/**
 * Stand-in for the Pangle SDK's config. The builder's privacy values take effect when init
 * succeeds; the static setters change them at any time (-1: not set). Display and log options
 * have no effect here.
 */
public class PAGConfig {
    private static int childDirectedNow = -1;
    private static int gdprConsentNow = -1;
    private static int doNotSellNow = -1;

    final String appId;
    private final int childDirected;
    private final int gdprConsent;
    private final int doNotSell;

    private PAGConfig(Builder builder) {
        appId = builder.appId;
        childDirected = builder.childDirected;
        gdprConsent = builder.gdprConsent;
        doNotSell = builder.doNotSell;
    }

    void apply() {
        setChildDirected(childDirected);
        setGDPRConsent(gdprConsent);
        setDoNotSell(doNotSell);
    }

    public static void setChildDirected(int value) {
        childDirectedNow = value;
    }

    public static int getChildDirected() {
        return childDirectedNow;
    }

    public static void setGDPRConsent(int value) {
        gdprConsentNow = value;
    }

    public static int getGDPRConsent() {
        return gdprConsentNow;
    }

    public static void setDoNotSell(int value) {
        doNotSellNow = value;
    }

    public static int getDoNotSell() {
        return doNotSellNow;
    }

    public static class Builder {
        private String appId;
        private int childDirected = -1;
        private int gdprConsent = -1;
        private int doNotSell = -1;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            return this;
        }

        public Builder titleBarTheme(int theme) {
            return this;
        }

        public Builder debugLog(boolean debugLog) {
            return this;
        }

        public Builder setChildDirected(int value) {
            childDirected = value;
            return this;
        }

        public Builder setGDPRConsent(int value) {
            gdprConsent = value;
            return this;
        }

        public Builder setDoNotSell(int value) {
            doNotSell = value;
            return this;
        }

        public PAGConfig build() {
            return new PAGConfig(this);
        }
    }
}
