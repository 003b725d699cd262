package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the JS-bridge engine's call context: the JSON arguments of one JS call, and the
 * way back to the JS callback of that call.
 */
public class UZModuleContext {

    /** The host's side of the JS callback; called from any thread. */
    public interface Result {
        void onResult(boolean success, JSONObject ret, JSONObject err, boolean delete);
    }

    private final JSONObject mArgs;
    private final UZModule mModule;
    private final Result mResult;

    public UZModuleContext(JSONObject args, UZModule module, Result result) {
        mArgs = args;
        mModule = module;
        mResult = result;
    }

    public String optString(String key) {
        return mArgs.optString(key);
    }

    public String optString(String key, String def) {
        return mArgs.optString(key, def);
    }

    public int optInt(String key) {
        return mArgs.optInt(key);
    }

    public int optInt(String key, int def) {
        return mArgs.optInt(key, def);
    }

    public boolean optBoolean(String key) {
        return mArgs.optBoolean(key);
    }

    public boolean optBoolean(String key, boolean def) {
        return mArgs.optBoolean(key, def);
    }

    public long optLong(String key, long def) {
        return mArgs.optLong(key, def);
    }

    public double optDouble(String key) {
        return mArgs.optDouble(key);
    }

    public double optDouble(String key, double def) {
        return mArgs.optDouble(key, def);
    }

    public JSONObject optJSONObject(String key) {
        return mArgs.optJSONObject(key);
    }

    public JSONArray optJSONArray(String key) {
        return mArgs.optJSONArray(key);
    }

    public JSONObject asJSONObject() {
        return mArgs;
    }

    public String makeRealPath(String path) {
        return mModule.makeRealPath(path);
    }

    public Context getContext() {
        return mModule.context();
    }

    public void success(JSONObject ret, boolean delete) {
        mResult.onResult(true, ret, null, delete);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        mResult.onResult(false, ret, err, delete);
    }
}
