package com.ping.handler;

import org.json.JSONObject;

/**
 * Stand-in for the ping library's callback (outside code that no registry serves): how
 * PingHandler reports back.
 */
public interface JSCallBack {

    void success(JSONObject ret, boolean delete);

    void error(JSONObject ret, JSONObject err, boolean delete);
}
