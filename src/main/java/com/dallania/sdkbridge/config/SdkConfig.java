package com.dallania.sdkbridge.config;

import android.content.Context;

import com.dallania.sdkbridge.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK config: one JSON file in assets (ChannelId, ChannelTag, HWCarPackages, ShowLog).
 */
public class SdkConfig {
    private static final String FILE_NAME = "sdk_config.json";
    private static final SdkConfig instance = new SdkConfig();
    /**
     * Null until load runs; preReadParam then reads the file on every call.
     */
    private JSONObject values;

    public static SdkConfig getInstance() {
        return instance;
    }

    /**
     * Reads the file again on every call. A missing or broken file leaves every key unset.
     */
    public void load(Context context) {
        values = read(context);
    }

    /**
     * Reads from the loaded config, or from the file itself before load. "" when unset.
     */
    public String preReadParam(String key, Context context) {
        // Before load, each call reopens the asset and does not keep the result.
        JSONObject config = values != null ? values : read(context);
        // Values that are not strings come back as their text; for example true gives "true".
        return config.optString(key, "");
    }

    private static JSONObject read(Context context) {
        try {
            return new JSONObject(readAsset(context, FILE_NAME));
        } catch (IOException | JSONException e) {
            LogUtil.LogError("SdkConfig", "cannot read " + FILE_NAME + ": " + e);
            // An empty object keeps callers free of null checks, and every key then reads as "".
            return new JSONObject();
        }
    }

    /**
     * The text of a file shipped in assets.
     */
    public static String readAsset(Context context, String fileName) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(fileName), StandardCharsets.UTF_8))) {
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line, the last one too, ends with '\n' in the result, and CRLF becomes LF.
                text.append(line).append('\n');
            }
            return text.toString();
        }
    }
}
