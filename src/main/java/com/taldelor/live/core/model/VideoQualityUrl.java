/*
 * Reads the "original" entry of a stream-address answer into a Url that holds its upload address.
 */
package com.taldelor.live.core.model;

import org.json.JSONObject;

/** A room's stream addresses, by quality. */
public class VideoQualityUrl {
    public static class Url {
        private final String uploadUrl;

        Url(JSONObject json) {
            // A missing uploadUrl key reads as an empty string, because optString returns "" by
            // default.
            uploadUrl = json.optString("uploadUrl");
        }

        public String getUploadUrl() {
            return uploadUrl;
        }
    }

    private final Url original;

    public VideoQualityUrl(JSONObject json) {
        original = new Url(json.optJSONObject("original"));
    }

    public Url getOriginal() {
        return original;
    }
}
