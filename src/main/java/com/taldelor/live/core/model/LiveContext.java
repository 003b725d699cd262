package com.taldelor.live.core.model;

import org.json.JSONObject;

/** A room's live state as the platform keeps it. */
public class LiveContext {
    private final int recordingStatus;

    public LiveContext(JSONObject json) {
        // A missing key reads as 0.
        recordingStatus = json.optInt("recordingStatus");
    }

    public int getRecordingStatus() {
        return recordingStatus;
    }
}
