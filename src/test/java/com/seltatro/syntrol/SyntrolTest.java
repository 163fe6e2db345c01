/*
 * Tests of Syntrol's static API against the Relay and Phone clients: start gives a connection URL
 * and QR image, frames from a phone reach the listener and its answers go back, and the host's
 * scene, unregister, resource, pause, resume and close calls reach the relay and the phones. The
 * listener writes every callback into calls as one line of text, and send waits for the line that
 * a frame adds. start runs before each test and leaves Syntrol connected with a URL.
 */
package com.seltatro.syntrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.Host;
import stubs.Phone;
import stubs.Relay;

@RunWith(RobolectricTestRunner.class)
public class SyntrolTest {
    /**
     * The callbacks append while the test thread reads, which a copy-on-write list allows without
     * locking.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * The answer onRegistered returns; setting it to false makes the next registration be refused.
     */
    private boolean accept = true;
    private Relay relay;

    /**
     * Each callback adds one line made of its kind and its arguments, so a register from
     * controller X adds "registered X".
     */
    private final SyntrolListener listener = new SyntrolListener() {
        public void onAction(String ctrlerID, String scene, JSONObject msg) {
            calls.add("action " + ctrlerID + " " + scene + " " + msg);
        }

        public void onDisconnected(String ctrlerID) {
            calls.add("disconnected " + ctrlerID);
        }

        public boolean onRegistered(String ctrlerID) {
            calls.add("registered " + ctrlerID);
            return accept;
        }

        public void onUnregistered(String ctrlerID) {
            calls.add("unregistered " + ctrlerID);
        }

        // The answer is "value of " followed by the property, so host_title is answered with
        // "value of host_title".
        public Object query(String property) {
            calls.add("query " + property);
            return "value of " + property;
        }
    };

    /** Sends a frame from the phone; returns the listener call it makes. */
    private String send(Phone phone, String frame) throws Exception {
        // The size is taken before sending, so the line added by this frame is calls.get(before);
        // a frame that triggers no callback leaves await waiting for growth that never comes.
        int before = calls.size();
        phone.send(frame);
        Host.await(() -> calls.size() > before);
        return calls.get(before);
    }

    /** Registers the phone, which is accepted; returns its id. */
    private String register(Phone phone) throws Exception {
        // The prefix is cut off, so "registered abc" gives the id "abc".
        String id = send(phone, "{\"event\":\"register\"}").substring("registered ".length());
        // The phone also gets a registered frame whose accepted flag carries the listener's
        // answer, which is true here.
        assertTrue(phone.next("registered").getBoolean("accepted"));
        return id;
    }

    @Before
    public void start() throws Exception {
        relay = Relay.get();
        Syntrol.setListener(listener);
        // The asserts in this block run while this thread holds the relay's monitor, so any relay
        // code that synchronizes on it waits until the block ends; until then there is no URL and
        // no image.
        synchronized (relay) {
            Syntrol.start(RuntimeEnvironment.getApplication());
            Host.runSyntrolService();
            assertNull(Syntrol.getHostConnectionUrl());
            assertNull(Syntrol.getHostConnectionImage(256));
        }
        Host.await(() -> Syntrol.getHostConnectionUrl() != null);
    }

    @Test
    public void startConnectsTheHostToTheRelay() throws Exception {
        String url = Syntrol.getHostConnectionUrl();
        // The URL names the controller host, Relay.PATH and a socket parameter 36 characters long
        // made of hex digits and dashes, which is the length of a UUID's text form.
        assertTrue(url, url.matches("http://c\\.controller\\.example/" + Relay.PATH + "\\?socket=[-0-9a-f]{36}"));
        // The relay's first host frame carries the same id that Syntrol reports.
        assertEquals(Syntrol.getHostID(), relay.next("host").getString("id"));
        // The image is square at the requested size and encodes exactly the URL.
        Bitmap image = Syntrol.getHostConnectionImage(256);
        assertEquals(256, image.getWidth());
        assertEquals(256, image.getHeight());
        assertEquals(url, Phone.scan(image));
    }

    @Test
    public void phoneEventsReachTheListenerAndAnswersGoBack() throws Exception {
        Phone phone = new Phone(Syntrol.getHostConnectionUrl());
        String id = register(phone);
        // The same phone registering again is now refused, but the listener still sees the same
        // id.
        accept = false;
        assertEquals("registered " + id, send(phone, "{\"event\":\"register\"}"));
        assertFalse(phone.next("registered").getBoolean("accepted"));
        // The action callback shows the id, the scene and msg as JSON text.
        assertEquals("action " + id + " menu {\"action\":\"a\"}",
                send(phone, "{\"event\":\"action\",\"scene\":\"menu\",\"msg\":{\"action\":\"a\"}}"));
        assertEquals("query host_title", send(phone, "{\"event\":\"query\",\"property\":\"host_title\"}"));
        assertEquals("value of host_title", phone.next("query").getString("value"));
        // Unregistering does not close the socket; closing it later gives a separate disconnected
        // callback with the same id.
        assertEquals("unregistered " + id, send(phone, "{\"event\":\"unregister\"}"));
        int before = calls.size();
        phone.closeBlocking();
        Host.await(() -> calls.size() > before);
        assertEquals("disconnected " + id, calls.get(before));
    }

    @Test
    public void gameFramesReachTheRelayAndThePhones() throws Exception {
        String url = Syntrol.getHostConnectionUrl();
        Phone first = new Phone(url);
        Phone second = new Phone(url);
        String id = register(first);
        register(second);
        // The form that takes an id adds a ctrler field and goes to that controller; the form
        // without an id reaches every phone, so both phones get "menu".
        Syntrol.scene(id, "levels", new JSONArray("[\"up\"]"), new JSONObject("{\"level\":2}"));
        Syntrol.scene("menu", new JSONArray(), new JSONObject());
        Syntrol.unregister(id);
        Syntrol.prepareResourceB64("icon", "aWNvbg==");
        Syntrol.onPause();
        Syntrol.onResume();
        // The relay only sees these frames after the service runs, and it sees them in call order:
        // scene, unregister, resource, pause, resume.
        Host.runSyntrolService();
        JSONObject scene = first.next("scene");
        assertEquals("{\"event\":\"scene\",\"ctrler\":\"" + id + "\",\"scene\":\"levels\",\"ctrlers\":[\"up\"],\"env\":{\"level\":2}}",
                scene.toString());
        assertEquals("menu", first.next("scene").getString("scene"));
        assertEquals("menu", second.next("scene").getString("scene"));
        // The relay gets the same targeted scene frame that the phone got.
        assertEquals(scene.toString(), relay.next("scene").toString());
        assertEquals(id, relay.next("unregister").getString("ctrler"));
        JSONObject resource = relay.next("resource");
        assertEquals("icon aWNvbg==", resource.getString("key") + " " + resource.getString("data"));
        relay.next("pause");
        relay.next("resume");

        // onDestory closes the host on the relay; starting again gives a new socket id, so the URL
        // changes and a new host frame is sent.
        Syntrol.onDestory();
        Host.runSyntrolService();
        relay.next("close");
        Syntrol.start(RuntimeEnvironment.getApplication());
        Host.runSyntrolService();
        Host.await(() -> Syntrol.getHostConnectionUrl() != null);
        assertNotEquals(url, Syntrol.getHostConnectionUrl());
        relay.next("host");
        second.closeBlocking();
    }
}
