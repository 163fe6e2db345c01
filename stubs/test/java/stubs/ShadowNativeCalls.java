package stubs;

import org.cocos2dx.javascript.NativeCalls;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game engine's native side (NativeCalls' native methods), as a Robolectric
 * shadow: it keeps the scripts it is asked to run, in order, and answers the promo list it holds.
 */
@Implements(NativeCalls.class)
public class ShadowNativeCalls {
    public static final List<String> scripts = new CopyOnWriteArrayList<>();
    public static String promoAppList = "";

    @Implementation
    public static void jniInit() {
    }

    @Implementation
    public static void jniRunJsScript(String script) {
        scripts.add(script);
    }

    @Implementation
    public static String jniPromoAppList() {
        return promoAppList;
    }

    @Implementation
    public static void jniFireEvent(int evt) {
    }

    @Implementation
    public static void jniMapTexture(String keyname, byte[] buffer, long length) {
    }
}
