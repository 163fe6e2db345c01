/*
 * Tests that AppPrefs fetches prefs JSON from PrefsServer, which serves the temporary folder, and
 * hands each good answer to the registered NotifyListeners, and that the center's video tab lists
 * the videos from it. Each test writes the app's androidtv.json and calls update, which waits for
 * an AppPrefs log line, because a failed fetch calls no listener and gives nothing else to wait
 * on. Registrations are static, so each test unregisters every listener it added.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.seltatro.ruulaitv.R;
import com.seltatro.ruulaitv.center.CenterActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.Host;
import stubs.PrefsServer;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File prefs;
    private final List<String> answers = new CopyOnWriteArrayList<>();
    /**
     * The listener keeps each update's text form, which for a JSON object is its JSON.
     */
    private final AppPrefs.NotifyListener listener = update -> answers.add(update.toString());

    @Before
    public void serve() throws Exception {
        // The path the server answers for this app; the parent folders must be newly made in the
        // empty temporary root.
        prefs = new File(folder.getRoot(), "apps/com.seltatro.mushroomjump/androidtv.json");
        assertTrue(prefs.getParentFile().mkdirs());
        PrefsServer.start(folder.getRoot());
    }

    private void write(String json) throws Exception {
        Files.write(prefs.toPath(), json.getBytes("UTF-8"));
    }

    /** Fetches the prefs and waits until AppPrefs logs what it did with the answer. */
    private void update(String log) throws Exception {
        AppPrefs.updatePrefs();
        // The wait ends on a log line starting with the given text, for example "got update" or
        // "response error 404".
        Host.await(() -> ShadowLog.getLogsForTag("AppPrefs").stream().anyMatch(item -> item.msg.startsWith(log)));
    }

    @Test
    public void answersReachTheRegisteredListenersOnly() throws Exception {
        write("{\"videos\":[]}");
        // gone is registered and then removed, so it must get nothing, while the others are called
        // in the order they were registered.
        AppPrefs.NotifyListener gone = update -> answers.add("gone");
        AppPrefs.NotifyListener second = update -> answers.add("second");
        AppPrefs.registerNotifier(listener);
        AppPrefs.registerNotifier(gone);
        AppPrefs.registerNotifier(second);
        AppPrefs.unregisterNotifier(gone);
        update("got update");
        assertEquals(List.of("{\"videos\":[]}", "second"), answers);
        AppPrefs.unregisterNotifier(listener);
        AppPrefs.unregisterNotifier(second);
    }

    @Test
    public void failedAnswersReachNoOne() throws Exception {
        AppPrefs.registerNotifier(listener);
        // No file has been written yet, so the server answers 404 and no listener is called.
        update("response error 404");
        // Cut-off JSON makes the answer fail to parse, which is logged as "update exception" and
        // again reaches no one.
        write("{\"videos\":");
        update("update exception");
        assertEquals(List.of(), answers);
        AppPrefs.unregisterNotifier(listener);
    }

    @Test
    public void videoTabListsThePrefsVideosWhileTheCenterRuns() throws Exception {
        write("{\"videos\":[{\"title\":\"One\",\"url\":\"http://v.example/1.mp4\"},"
                + "{\"title\":\"Two\",\"url\":\"http://v.example/2.mp4\"}]}");
        ActivityController<CenterActivity> controller = Host.launch();
        CenterActivity center = controller.get();
        center.findViewById(R.id.radiobutton_center_video).performClick();
        // Running the main looper makes the click's fragment change take effect before the list is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The list is the first child of the fragment's view in center_container.
        ListView list = (ListView) ((ViewGroup) center.getSupportFragmentManager()
                .findFragmentById(R.id.center_container).getView()).getChildAt(0);
        // The list's items are the video titles, in prefs order.
        Host.await(() -> list.getCount() == 2 && "Two".equals(list.getItemAtPosition(1)));
        assertEquals("One", list.getItemAtPosition(0));
        list.performItemClick(null, 1, 1);
        Intent play = shadowOf(center).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.parse("http://v.example/2.mp4"), play.getData());
        assertEquals("video/*", play.getType());

        // Once the center is stopped, the list keeps its two earlier entries even after a later
        // update with one video has reached another listener.
        controller.pause().stop();
        write("{\"videos\":[{\"title\":\"Late\",\"url\":\"http://v.example/3.mp4\"}]}");
        AppPrefs.registerNotifier(listener);
        AppPrefs.updatePrefs();
        // The answer reaching this listener shows that the update has been delivered.
        Host.await(() -> !answers.isEmpty());
        assertEquals(2, list.getCount());
        AppPrefs.unregisterNotifier(listener);
    }
}
