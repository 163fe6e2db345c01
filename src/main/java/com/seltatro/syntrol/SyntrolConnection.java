/*
 * Wraps a WebSocket client. connect opens it and sends a host frame with the client id. Incoming
 * frames are parsed as JSON. A "ready" frame sets path and socket, which stay null until then.
 * Every other frame is posted to the main looper and dispatched to the callback by its "event"
 * field. Outgoing calls build a frame from an event name and name-value pairs, and the frame is
 * dropped with a warning while the client is not open. setCallback must be called before the first
 * frame is dispatched.
 */
package com.seltatro.syntrol;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;

/**
 * The host's link to the controller relay: JSON text frames over a WebSocket. The relay's events
 * reach the callback on the main thread.
 */
public class SyntrolConnection {
    private static final String TAG = SyntrolConnection.class.getSimpleName();
    private static final URI RELAY = URI.create("ws://c.controller.example/host");

    /**
     * Bound to the main looper of the context passed to the constructor, so dispatched callbacks
     * run on that thread.
     */
    private final Handler handler;
    private SyntrolCallback callback;
    private WebSocketClient client;
    /**
     * Volatile because the client's thread writes them and other threads read them.
     */
    private volatile String path;
    private volatile String socket;

    public SyntrolConnection(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void setCallback(SyntrolCallback callback) {
        this.callback = callback;
    }

    /**
     * Opens the link and announces this host; the relay answers with the path and socket that
     * phones join.
     */
    public void connect(final String clientID) {
        client = new WebSocketClient(RELAY) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                // The host frame is sent only from onOpen, because send drops any frame while the
                // client is not open.
                SyntrolConnection.this.send("host", "id", clientID);
            }

            @Override
            public void onMessage(String message) {
                try {
                    final JSONObject frame = new JSONObject(message);
                    // getString throws JSONException when "event" is missing, so such a frame is
                    // logged as bad and never dispatched.
                    if ("ready".equals(frame.getString("event"))) {
                        path = frame.getString("path");
                        socket = frame.getString("socket");
                        // "ready" is handled here on the client's thread and never reaches the
                        // callback.
                        return;
                    }
                    // All other frames are posted to the main thread, so callback methods never
                    // run on the client's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dispatch(frame);
                        }
                    });
                } catch (JSONException e) {
                    Log.e(TAG, "bad frame " + message, e);
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // A close is only logged; path and socket keep their last values.
                Log.d(TAG, "closed " + code + " " + reason);
            }

            @Override
            public void onError(Exception ex) {
                Log.e(TAG, "relay error", ex);
            }
        };
        // connect returns at once; onOpen and the other callbacks run later on the client's own
        // thread.
        client.connect();
    }

    private void dispatch(JSONObject frame) {
        // opt reads give an empty string for a missing field instead of throwing, and events not
        // named below are ignored.
        String event = frame.optString("event");
        String ctrler = frame.optString("ctrler");
        try {
            if ("register".equals(event)) {
                // The reply names the same controller, with "accepted" set to the callback's
                // boolean.
                send("registered", "ctrler", ctrler, "accepted", callback.onRegistered(ctrler));
            } else if ("action".equals(event)) {
                callback.onAction(ctrler, frame.optString("scene"), frame.optJSONObject("msg"));
            } else if ("unregister".equals(event)) {
                callback.onUnregistered(ctrler);
            } else if ("disconnect".equals(event)) {
                callback.onDisconnected(ctrler);
            } else if ("query".equals(event)) {
                // The query frame itself becomes the reply, so it goes back with its original
                // event and property plus "value"; wrap turns collections, maps and arrays into
                // their JSON forms.
                send(frame.put("value", JSONObject.wrap(callback.query(frame.optString("property")))));
            }
        } catch (JSONException e) {
            Log.e(TAG, "cannot answer " + frame, e);
        }
    }

    /**
     * Sends {"event": event} with the given name and value pairs; a null value leaves its name out.
     */
    private void send(String event, Object... pairs) {
        try {
            JSONObject frame = new JSONObject().put("event", event);
            // pairs alternate name and value and need an even count: send("unregister", "ctrler",
            // "c1") gives {"event":"unregister","ctrler":"c1"}.
            for (int i = 0; i < pairs.length; i += 2) {
                frame.put((String) pairs[i], pairs[i + 1]);
            }
            send(frame);
        } catch (JSONException e) {
            Log.e(TAG, "cannot send " + event, e);
        }
    }

    private void send(JSONObject frame) {
        // Checked on every send, so a call before connect or after close logs a warning and sends
        // nothing.
        if (null != client && client.isOpen()) {
            client.send(frame.toString());
        } else {
            Log.w(TAG, "not connected, dropped " + frame);
        }
    }

    public void close() {
        // Does nothing when connect was never called.
        if (null != client) {
            client.close();
        }
    }

    public void unregister(String id) {
        send("unregister", "ctrler", id);
    }

    public void scene(String ctrlerID, String scene, JSONArray ctrlers, JSONObject env) {
        send("scene", "ctrler", ctrlerID, "scene", scene, "ctrlers", ctrlers, "env", env);
    }

    public void scene(String scene, JSONArray ctrlers, JSONObject env) {
        // The null controller leaves "ctrler" out of the frame, because send omits names whose
        // value is null.
        scene(null, scene, ctrlers, env);
    }

    public void pause() {
        send("pause");
    }

    public void resume() {
        send("resume");
    }

    public void prepareResourceB64(String key, String data) {
        send("resource", "key", key, "data", data);
    }

    public String getSocket() {
        return socket;
    }

    public String getPath() {
        return path;
    }
}
