package com.vungle.ads;

/** Stand-in for the listener of VungleAds.init. */
public interface InitializationListener {
    void onSuccess();

    void onError(VungleError vungleError);
}
