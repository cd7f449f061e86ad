package com.vungle.ads;

/** Stand-in for the Vungle banner listener. */
public interface BannerAdListener extends BaseAdListener {
}
