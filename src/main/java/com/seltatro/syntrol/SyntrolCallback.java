package com.seltatro.syntrol;

import org.json.JSONObject;

/**
 * What the controller relay reports to the host, one call for each of its events.
 */
public interface SyntrolCallback {
    void onAction2(String ctrlerID, String scene, JSONObject msg);

    boolean onRegistered2(String key);

    void onUnregistered2(String key);

    void onDisconnected2(String ctrlerID);

    Object query2(String query);
}
