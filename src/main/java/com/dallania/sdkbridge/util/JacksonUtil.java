package com.dallania.sdkbridge.util;

import com.dallania.sdkbridge.config.UserInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON binding with Jackson.
 */
public class JacksonUtil {
    /**
     * One shared mapper: an ObjectMapper is thread-safe once it is configured.
     */
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * The game's role JSON to UserInfo; unknown keys are ignored. Null for null or bad JSON.
     */
    public static UserInfo userInfoDataBind(String jsonData) {
        try {
            return mapper.readValue(jsonData, UserInfo.class);
        } catch (JsonProcessingException | IllegalArgumentException e) {
            LogUtil.LogError("JacksonUtil", "bad user info: " + e);
            // Callers must handle null; no partially filled UserInfo is returned.
            return null;
        }
    }
}
