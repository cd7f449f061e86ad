package com.dallania.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.dallania.sdkbridge.config.SdkConfig;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The privacy texts shipped in assets/privacy.json: a title, the notice's content, and the
 * protocols (name and text of each agreement).
 */
public class PrivacySDK {
    private static final String FILE_NAME = "privacy.json";
    private static final PrivacySDK instance = new PrivacySDK();
    /**
     * Filled lazily by data() under the instance lock and never reset once set.
     */
    private JSONObject privacy;

    public static PrivacySDK getInstance() {
        return instance;
    }

    /**
     * Shows the notice in a dialog on the activity's UI thread.
     */
    public void showPrivacy(final Activity activity) {
        // Read before posting to the UI thread, so a bad file throws on the caller's thread.
        final JSONObject data = data(activity);
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(data.optString("title"))
                .setMessage(data.optString("content"))
                .setPositiveButton(android.R.string.ok, null)
                .show());
    }

    /**
     * The value under key as text; throws JSONException when the key is missing.
     */
    public String getPrivacyJsonInfo(String key) throws JSONException {
        // The first read uses UnityPlayer.currentActivity as its context.
        return data(UnityPlayer.currentActivity).getString(key);
    }

    /**
     * The protocols as a JSON array text.
     */
    public String getProtocolsJson(Activity activity) {
        return data(activity).optJSONArray("protocols").toString();
    }

    /**
     * Synchronized so that concurrent first calls parse the file only once. A missing or broken
     * file throws IllegalStateException on every call, since privacy stays null.
     */
    private synchronized JSONObject data(Context context) {
        if (privacy == null) {
            try {
                privacy = new JSONObject(SdkConfig.readAsset(context, FILE_NAME));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("cannot read " + FILE_NAME, e);
            }
        }
        return privacy;
    }
}
