/*
 * Tests of the game screen, which SplashActivity opens after starting the phone link, with phones
 * joining through the relay: the splash delay, the connect code, one accepted controller at a
 * time, key mapping, scripts tied to scenes, query answers, NativeCalls reaching the screen, the
 * phones and analytics, and lifecycle frames. play is the shared entry: it runs the splash, waits
 * for the link URL, moves the clock two seconds and builds AppActivity from the intent the splash
 * started. ShadowNativeCalls.scripts records the scripts the game runs and is emptied before each
 * test.
 */
package org.cocos2dx.javascript;

import static android.view.KeyEvent.ACTION_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.seltatro.mushroomjump.R;
import com.seltatro.ruulaitv.center.CenterActivity;
import com.seltatro.syntrol.Syntrol;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import stubs.Host;
import stubs.Phone;
import stubs.Relay;
import stubs.ShadowNativeCalls;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Relay relay;

    @Before
    public void setUp() throws Exception {
        relay = Relay.get();
        // scripts is static, so it is emptied before each test and the counts below start from
        // zero.
        ShadowNativeCalls.scripts.clear();
    }

    /** Runs SplashActivity, which starts the link, and returns the game it opens after 2 s. */
    private ActivityController<AppActivity> play(Intent splashIntent) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        // The service is run and the URL awaited before the clock moves, so the link is up before
        // the splash hands over.
        Host.runSyntrolService();
        Host.await(() -> Syntrol.getHostConnectionUrl() != null);
        // At 1900 ms nothing has started yet, and 100 ms more starts the game and finishes the
        // splash, so the handover happens after more than 1900 ms and by 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        // The service runs again once the game is set up, so what the game sent while starting is
        // handled before the test goes on.
        Host.runSyntrolService();
        return game;
    }

    private AppActivity play() throws Exception {
        return play(null).get();
    }

    private static Object query(Phone phone, String property) throws Exception {
        phone.send("{\"event\":\"query\",\"property\":\"" + property + "\"}");
        // The value comes from the next query frame and may be a String, an Integer or
        // JSONObject.NULL.
        return phone.next("query").get("value");
    }

    private static boolean register(Phone phone) throws Exception {
        phone.send("{\"event\":\"register\"}");
        return phone.next("registered").getBoolean("accepted");
    }

    /** Closes the phones, and waits until the game has let their controller go. */
    private static void leave(Phone... phones) throws Exception {
        for (Phone phone : phones) {
            phone.closeBlocking();
        }
        // The wait ends once SyntrolSDK has no registered controller, so the single slot is free
        // again.
        Host.await(() -> !SyntrolSDK.instance().hasRegistered());
    }

    private static void action(Phone phone, String scene, String msg) {
        // msg is put in unquoted, so it must already be JSON text.
        phone.send("{\"event\":\"action\",\"scene\":\"" + scene + "\",\"msg\":" + msg + "}");
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void startTabOpensTheSplashWhichStartsTheLinkAndThenTheGame() throws Exception {
        CenterActivity center = Host.<CenterActivity>launch().get();
        // D-pad centre on the center opens the start tab, whose intent leads to the splash.
        center.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_DPAD_CENTER));
        AppActivity game = play(shadowOf(center).getNextStartedActivity()).get();
        relay.next("host");
        // host_title is answered with the game's title.
        assertEquals("蘑菇跳跳", query(new Phone(Syntrol.getHostConnectionUrl()), "host_title"));
        assertFalse(game.isFinishing());
    }

    @Test
    public void connectCodeShowsWhileNoControllerIsRegistered() throws Exception {
        AppActivity game = play();
        // The connect code is the first child of the first view under the content root.
        View content = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        ImageView code = (ImageView) ((ViewGroup) content).getChildAt(0);
        assertEquals(View.VISIBLE, code.getVisibility());
        assertEquals(Syntrol.getHostConnectionUrl(), Phone.scan(((BitmapDrawable) code.getDrawable()).getBitmap()));
        Phone phone = new Phone(Syntrol.getHostConnectionUrl());
        assertTrue(register(phone));
        // Registering hides the code at once, while unregistering shows it again only after a
        // wait.
        assertEquals(View.GONE, code.getVisibility());
        phone.send("{\"event\":\"unregister\"}");
        Host.await(() -> code.getVisibility() == View.VISIBLE);
        assertTrue(register(phone));
        leave(phone);
        assertEquals(View.VISIBLE, code.getVisibility());
    }

    @Test
    public void onlyTheFirstPhoneIsAccepted() throws Exception {
        play();
        Phone first = new Phone(Syntrol.getHostConnectionUrl());
        Phone second = new Phone(Syntrol.getHostConnectionUrl());
        // Only one controller is accepted: a refused phone that unregisters frees nothing, closing
        // the first phone frees the slot for the second, and a third is then refused.
        assertTrue(register(first));
        assertFalse(register(second));
        second.send("{\"event\":\"unregister\"}");
        assertFalse(register(second));
        leave(first);
        assertTrue(register(second));
        Phone third = new Phone(Syntrol.getHostConnectionUrl());
        assertFalse(register(third));
        leave(second, third);
    }

    @Test
    public void phoneKeysReachTheGame() throws Exception {
        AppActivity game = play();
        View view = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        List<String> keys = new ArrayList<>();
        // The view takes focus so the key events go to it; the listener records "keyCode action".
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> keys.add(keyCode + " " + event.getAction()));
        Phone phone = new Phone(Syntrol.getHostConnectionUrl());
        for (String key : new String[]{"up", "down", "left", "right", "start", "back"}) {
            // up, down, left, right, start and back map to DPAD_UP, DPAD_DOWN, DPAD_LEFT,
            // DPAD_RIGHT, DPAD_CENTER and BACK, all with action 0 (ACTION_DOWN); with pressed "0"
            // the action is 1 (ACTION_UP), so the last entry is "19 1".
            action(phone, "menu", "{\"action\":\"com.seltatro.key." + key + "\"}");
        }
        action(phone, "menu", "{\"action\":\"com.seltatro.key.up\",\"pressed\":\"0\"}");
        Host.await(() -> keys.size() == 7);
        assertEquals(List.of(KeyEvent.KEYCODE_DPAD_UP + " 0", KeyEvent.KEYCODE_DPAD_DOWN + " 0",
                KeyEvent.KEYCODE_DPAD_LEFT + " 0", KeyEvent.KEYCODE_DPAD_RIGHT + " 0",
                KEYCODE_DPAD_CENTER + " 0", KeyEvent.KEYCODE_BACK + " 0", KeyEvent.KEYCODE_DPAD_UP + " 1"), keys);
    }

    @Test
    public void shortcutsAndPreviewRunScriptsOnlyInTheirScenes() throws Exception {
        play();
        Phone phone = new Phone(Syntrol.getHostConnectionUrl());
        // A shortcut only runs in the entry menu or game result scene and a preview only in the
        // levels scene, so the first two actions run nothing and three scripts remain, in arrival
        // order.
        action(phone, "com.seltatro.mushroomjump.levels", "{\"action\":\"com.seltatro.key.shortcut\",\"short\":\"a\"}");
        action(phone, "com.seltatro.mushroomjump.entry.menu", "{\"action\":\"com.seltatro.key.preview\",\"value\":\"1\"}");
        action(phone, "com.seltatro.mushroomjump.entry.menu", "{\"action\":\"com.seltatro.key.shortcut\",\"short\":\"b\"}");
        action(phone, "com.seltatro.mushroomjump.game.result", "{\"action\":\"com.seltatro.key.shortcut\",\"short\":\"c\"}");
        action(phone, "com.seltatro.mushroomjump.levels", "{\"action\":\"com.seltatro.key.preview\",\"value\":\"2\"}");
        Host.await(() -> ShadowNativeCalls.scripts.size() == 3);
        assertEquals(List.of("EntryScene.instance._menulayer.runShort(\"b\")", "GameLevelResult.instance.runShort(\"c\")",
                "levelScene.instance.pick(\"2\")"), ShadowNativeCalls.scripts);
    }

    @Test
    public void queriesAnswerTheHostsProperties() throws Exception {
        AppActivity game = play();
        Phone phone = new Phone(Syntrol.getHostConnectionUrl());
        assertEquals("蘑菇跳跳", query(phone, "host_title"));
        assertEquals("com.seltatro.mushroomjump.androidtv", query(phone, "host_app_id"));
        assertEquals(1, query(phone, "host_max_connection_number"));
        // host_icon is the raw syntrol resource encoded as Base64, checked byte for byte.
        try (InputStream icon = game.getResources().openRawResource(R.raw.syntrol)) {
            byte[] bytes = new byte[icon.available()];
            icon.read(bytes);
            assertArrayEquals(bytes, Base64.decode((String) query(phone, "host_icon"), Base64.DEFAULT));
        }
        // host_connection_number counts registered controllers, going from 0 to 1 once the phone
        // registers.
        assertEquals(0, query(phone, "host_connection_number"));
        assertTrue(register(phone));
        assertEquals(1, query(phone, "host_connection_number"));
        // A property the game doesn't know is answered with JSON null.
        assertEquals(JSONObject.NULL, query(phone, "host_unknown"));
        leave(phone);
    }

    @Test
    public void scriptCallsReachTheGameScreen() throws Exception {
        AppActivity game = play();
        // showAds shows the promo list from ShadowNativeCalls as the message of an alert dialog.
        ShadowNativeCalls.promoAppList = "蘑菇跳跳 2";
        NativeCalls.showAds();
        assertEquals("蘑菇跳跳 2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The mail intent is wrapped in a chooser, with the address in EXTRA_EMAIL.
        NativeCalls.sendEmailTo("player@example.com");
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"player@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // With checkActivities on, starting an activity that nothing resolves throws
        // ActivityNotFoundException, which the second send turns into the log line "Cannot send
        // mail".
        shadowOf(app).checkActivities(true);
        NativeCalls.sendEmailTo("player@example.com");
        assertEquals(List.of("Cannot send mail"), logs(NativeCalls.class.getName()));
        NativeCalls.quit();
        assertTrue(game.isFinishing());
    }

    @Test
    public void scriptCallsReachThePhones() throws Exception {
        play();
        Phone phone = new Phone(Syntrol.getHostConnectionUrl());
        // ctrlers and env are given as JSON text; "not json" can't be parsed, is logged as
        // "require ctrler error" and sends nothing, so the phone gets only the first scene.
        NativeCalls.requireCtrler("menu", "[\"up\"]", "{\"level\":1}");
        NativeCalls.requireCtrler("menu", "not json", "{}");
        // A prepared resource reaches both the phone and the relay.
        NativeCalls.prepareResourceB64("icon", "aWNvbg==");
        Host.runSyntrolService();
        assertEquals("{\"event\":\"scene\",\"scene\":\"menu\",\"ctrlers\":[\"up\"],\"env\":{\"level\":1}}", phone.next("scene").toString());
        phone.next("resource");
        assertEquals("aWNvbg==", relay.next("resource").getString("data"));
        assertEquals(List.of("require ctrler error"), logs(NativeCalls.class.getName()));
        phone.closeBlocking();
    }

    @Test
    public void trackingCallsReachAnalytics() throws Exception {
        play();
        // Earlier log lines are cleared, so only the tracking calls below are compared.
        ShadowLog.clear();
        NativeCalls.trackEvent("jump");
        NativeCalls.trackLabel("jump", "high");
        // A number is logged as an event carrying the map {__ct__=2.5}.
        NativeCalls.trackNumber("score", 2.5f);
        NativeCalls.trackLevelStart("1");
        NativeCalls.trackLevelFinish("1");
        NativeCalls.trackLevelFailed("2");
        NativeCalls.trackUserLevel("3");
        assertEquals(List.of("onEvent jump", "onEvent jump high", "onEvent score {__ct__=2.5}", "startLevel 1",
                "finishLevel 1", "failLevel 2", "setPlayerLevel 3"), logs("umeng"));
    }

    @Test
    public void pauseResumeAndDestroyReachTheRelay() throws Exception {
        ActivityController<AppActivity> game = play(null);
        // Each lifecycle step reaches the relay only once the service has run: pause, resume, then
        // close on destroy.
        game.pause();
        Host.runSyntrolService();
        relay.next("pause");
        game.resume();
        Host.runSyntrolService();
        relay.next("resume");
        game.pause().stop().destroy();
        Host.runSyntrolService();
        relay.next("close");
    }
}
