package stubs;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A phone as the controller page would be: it joins the relay at the host's connection url and
 * keeps what the relay sends it.
 */
public class Phone extends WebSocketClient {
    private final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();

    public Phone(String connectionUrl) throws InterruptedException {
        super(URI.create(connectionUrl.replaceFirst("^http", "ws")));
        connectBlocking();
    }

    /** The next frame of this event the relay sent this phone, skipping others, while the TV runs. */
    public JSONObject next(String event) throws InterruptedException {
        JSONObject[] frame = new JSONObject[1];
        Host.await(() -> (frame[0] = received.poll()) != null && event.equals(frame[0].optString("event")));
        return frame[0];
    }

    /** What the phone's camera reads from a QR code on the screen. */
    public static String scan(Bitmap code) throws Exception {
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
    }

    @Override
    public void onMessage(String message) {
        try {
            received.add(new JSONObject(message));
        } catch (JSONException e) {
            throw new IllegalStateException(message, e);
        }
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
    }
}
