package com.dallania.sdkbridge.order;

import com.dallania.sdkbridge.util.SPUtil;
import com.unity3d.player.UnityPlayer;

/**
 * Orders that earlier versions of the game stored in preferences, so the game can still settle
 * them.
 */
public class OldOrderManager {
    private static final String KEY = "order_list";

    /**
     * The stored list as JSON text; "[]" when none was stored.
     */
    public static String getOrderList() {
        // The default is a String, so SPUtil reads the key as a String.
        return (String) SPUtil.get(UnityPlayer.currentActivity, KEY, "[]");
    }
}
