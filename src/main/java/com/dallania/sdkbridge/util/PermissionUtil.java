/*
 * Turns an Activity permission callback into one JSON message for the game, pairing each
 * permission with whether its result equals PERMISSION_GRANTED.
 */
package com.dallania.sdkbridge.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.dallania.sdkbridge.BasePlayerActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports permission results to the game as recvRequestPermissionsResult:
 * {"requestCode":n,"results":[{"permission":"...","granted":true}]}.
 */
public class PermissionUtil {

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        try {
            JSONArray results = new JSONArray();
            // Stops at the shorter array, so mismatched lengths drop the extra entries instead of
            // throwing, and empty arrays give an empty results list.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                results.put(new JSONObject().put("permission", permissions[i])
                        .put("granted", grantResults[i] == PackageManager.PERMISSION_GRANTED));
            }
            JSONObject message = new JSONObject().put("requestCode", requestCode).put("results", results);
            BasePlayerActivity.sendMessage("recvRequestPermissionsResult", message.toString());
        } catch (JSONException e) {
            LogUtil.LogError("PermissionUtil", "cannot report permissions: " + e);
        }
    }
}
