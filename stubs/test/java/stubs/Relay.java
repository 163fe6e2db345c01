package stubs;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the controller relay at c.controller.example, port 80: the host joins at /host,
 * phones at /PATH?socket=S with the socket it gave the host. Phone frames go to the host with the
 * phone's id as "ctrler"; host frames go to the phone they name, else to all phones, and the
 * current host's are kept in fromHost (its close as {"event":"close"}). While a caller holds its
 * lock, it answers nothing.
 */
public class Relay extends WebSocketServer {
    public static final String PATH = "mushroom";
    private static Relay running;

    public final BlockingQueue<JSONObject> fromHost = new LinkedBlockingQueue<>();
    private final Map<String, WebSocket> phones = new ConcurrentHashMap<>();
    private volatile WebSocket host;
    private volatile String socket;
    private int phoneCount;
    private final CountDownLatch started = new CountDownLatch(1);

    private Relay() throws Exception {
        super(new InetSocketAddress(InetAddress.getByName("c.controller.example"), 80));
        setReuseAddr(true);
    }

    /** The running relay; the first call starts it. */
    public static synchronized Relay get() throws Exception {
        if (running == null) {
            running = new Relay();
            running.start();
            running.started.await();
        }
        return running;
    }

    /** The next frame of this event from the host, skipping others; fails after 5 s. */
    public JSONObject next(String event) throws Exception {
        for (JSONObject frame; (frame = fromHost.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (event.equals(frame.optString("event"))) {
                return frame;
            }
        }
        throw new AssertionError("no " + event + " from the host");
    }

    @Override
    public synchronized void onOpen(WebSocket conn, ClientHandshake handshake) {
        String resource = handshake.getResourceDescriptor();
        if ("/host".equals(resource)) {
            host = conn;
            fromHost.clear();
        } else if (resource.equals("/" + PATH + "?socket=" + socket)) {
            String id = "phone" + (++phoneCount);
            conn.setAttachment(id);
            phones.put(id, conn);
        } else {
            conn.close();
        }
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String message) {
        try {
            JSONObject frame = new JSONObject(message);
            if (conn != host) {
                host.send(frame.put("ctrler", conn.getAttachment()).toString());
                return;
            }
            fromHost.add(frame);
            String event = frame.getString("event");
            String ctrler = frame.optString("ctrler", null);
            if ("host".equals(event)) {
                socket = UUID.randomUUID().toString();
                conn.send(new JSONObject().put("event", "ready").put("path", PATH).put("socket", socket).toString());
            } else if ("unregister".equals(event)) {
                WebSocket phone = phones.remove(ctrler);
                if (phone != null) {
                    phone.close();
                }
            } else if (ctrler != null) {
                phones.get(ctrler).send(message);
            } else {
                for (WebSocket phone : phones.values()) {
                    phone.send(message);
                }
            }
        } catch (JSONException e) {
            conn.close();
        }
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        if (conn == host) {
            host = null;
            fromHost.add(new JSONObject(Map.of("event", "close")));
        } else if (conn.getAttachment() != null && phones.remove(conn.<String>getAttachment()) != null && host != null) {
            host.send(new JSONObject(Map.of("event", "disconnect", "ctrler", conn.getAttachment())).toString());
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
