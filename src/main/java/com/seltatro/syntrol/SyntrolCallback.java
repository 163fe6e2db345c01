/*
 * SyntrolConnection calls these on the main thread; onRegistered's result is sent back as
 * "accepted", and query's result is sent back as "value".
 */
package com.seltatro.syntrol;

import org.json.JSONObject;

/**
 * What the controller relay reports to the host, one call for each of its events.
 */
public interface SyntrolCallback {
    void onAction(String ctrlerID, String scene, JSONObject msg);

    boolean onRegistered(String ctrlerID);

    void onUnregistered(String ctrlerID);

    void onDisconnected(String ctrlerID);

    Object query(String property);
}
