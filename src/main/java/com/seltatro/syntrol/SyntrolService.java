/*
 * IntentService that owns the single controller connection and applies the requests Syntrol sends
 * as intents, one at a time, on its worker thread. The connection is static and shared by every
 * intent. It is created by the "start" action; every other action is ignored until that has
 * happened. The constructor records the service object so that Syntrol's static getters can reach
 * it. As the connection's callback, the service passes each event on to the listener held by
 * Syntrol.
 */
package com.seltatro.syntrol;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyntrolService extends IntentService implements SyntrolCallback {

    private static final String tag = SyntrolService.class.getName();
    /**
     * Static, so it survives between intents; each "start" closes and replaces it.
     */
    private static SyntrolConnection connection;
    private static SyntrolService instance = null;

    /**
     * Random per service object; it is sent to the connection on "start" and exposed through
     * Syntrol.getHostID.
     */
    private String clientID = UUID.randomUUID().toString();


    public SyntrolService() {
        super("Syntrol Service");
        // getInstance returns whichever service object was constructed most recently.
        SyntrolService.instance = this;
    }

    static SyntrolService getInstance() {
        return SyntrolService.instance;
    }

    /**
     * Returns null until the connection has a socket. With path "p" and socket "s", the URL ends
     * in "/p?socket=s".
     */
    static String getConnectionUrl() {
        String socket = SyntrolService.connection.getSocket();
        String url = null;
        if (socket != null) {
            url = String.format("http://c.controller.example/%s?socket=%s", SyntrolService.connection.getPath(), socket);
        }
        return url;
    }

    @Override
    public final void onAction(String ctrlerID, String scene, JSONObject msg) {
        Syntrol.getListener().onAction(ctrlerID, scene, msg);
    }

    @Override
    public final boolean onRegistered(String ctrlerID) {
        return Syntrol.getListener().onRegistered(ctrlerID);

    }

    @Override
    public final void onUnregistered(String ctrlerID) {
        Syntrol.getListener().onUnregistered(ctrlerID);

    }

    final String getClientID() {
        return clientID;
    }

    @Override
    public final void onDisconnected(String ctrlerID) {
        Syntrol.getListener().onDisconnected(ctrlerID);

    }

    @Override
    public final Object query(String property) {
        return Syntrol.getListener().query(property);
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        String action = intent.getAction();


        // Any earlier connection is closed first, so at most one connection is open at a time. The
        // callback is set before connect so that events during connecting reach this service.
        if (action.equals("start")) {
            if (SyntrolService.connection != null) {
                SyntrolService.connection.close();
            }
            SyntrolService.connection = new SyntrolConnection(this);
            SyntrolService.connection.setCallback(this);
            SyntrolService.connection.connect(clientID);
        } else if (SyntrolService.connection != null) {
            if (action.equals("unregister")) {
                String clientID = intent.getStringExtra("clientID");
                SyntrolService.connection.unregister(clientID);
            } else if (action.equals("scene")) {
                String ctrlerID = intent.getStringExtra("ctrlerID");
                String scene = intent.getStringExtra("scene");
                String ctrlers = intent.getStringExtra("ctrlers");
                String env = intent.getStringExtra("env");
                try {
                    // The ctrlerID extra is present only when Syntrol.scene was called with a
                    // controller ID, which decides the overload here.
                    if (ctrlerID != null) {
                        SyntrolService.connection.scene(ctrlerID, scene, new JSONArray(ctrlers), new JSONObject(env));
                    } else {
                        SyntrolService.connection.scene(scene, new JSONArray(ctrlers), new JSONObject(env));
                    }
                } catch (JSONException ex) {
                    Log.e(SyntrolService.tag, "parse scene params error", ex);
                }
            } else if (action.equals("pause")) {
                SyntrolService.connection.pause();
            } else if (action.equals("resume")) {
                SyntrolService.connection.resume();
            } else if (action.equals("destory")) {
                // Closes the connection without clearing the field; a later "start" closes it
                // again and replaces it.
                SyntrolService.connection.close();
            } else if (action.equals("prepareResourceB64")) {
                String key = intent.getStringExtra("key");
                String data = intent.getStringExtra("data");
                SyntrolService.connection.prepareResourceB64(key, data);
            }
        }

    }
}
