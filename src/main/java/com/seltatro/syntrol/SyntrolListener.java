/*
 * Callbacks that the service uses to hand controller events to the host app and to answer its
 * property queries.
 */
package com.seltatro.syntrol;

import org.json.JSONObject;

public interface SyntrolListener {
    void onAction(String ctrlerID, String scene, JSONObject msg);

    void onDisconnected(String ctrlerID);

    boolean onRegistered(String ctrlerID);

    void onUnregistered(String ctrlerID);

    Object query(String property);
}
