package com.seltatro.ruulaitv.center;

import static android.view.KeyEvent.ACTION_DOWN;
import static android.view.KeyEvent.ACTION_UP;
import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static android.view.KeyEvent.KEYCODE_ENTER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltatro.ruulaitv.R;
import com.seltatro.ruulaitv.center.fragment.OnFragmentEventListener;
import com.seltatro.ruulaitv.center.fragment.ScreenShootFragment;
import com.seltatro.ruulaitv.center.fragment.SettingFragment;
import com.seltatro.ruulaitv.center.fragment.TutorialFragment;
import com.seltatro.ruulaitv.center.fragment.VideoFragment;

import org.cocos2dx.javascript.SplashActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class CenterActivityTest {
    /**
     * The four arrays run in parallel: index i holds one tab's button, normal drawable, highlight
     * drawable and fragment class, so index 2 is the video tab.
     */
    private static final int[] BUTTONS = {R.id.radiobutton_center_start, R.id.radiobutton_center_tutorial,
            R.id.radiobutton_center_video, R.id.radiobutton_center_setting};
    private static final int[] NORMAL = {R.drawable.btn_side_ks_normal, R.drawable.btn_side_jc_normal,
            R.drawable.btn_side_video_normal, R.drawable.btn_side_settings_normal};
    private static final int[] HIGHLIGHT = {R.drawable.btn_side_ks_highlight, R.drawable.btn_side_jc_highlight,
            R.drawable.btn_side_video_highlight, R.drawable.btn_side_settings_highlight};
    private static final Class<?>[] TABS = {ScreenShootFragment.class, TutorialFragment.class,
            VideoFragment.class, SettingFragment.class};

    private CenterActivity center;

    /**
     * Sends the key through dispatchKeyEvent, the path a real key takes, and returns whether the
     * activity consumed it.
     */
    private boolean key(int action, int code) {
        return center.dispatchKeyEvent(new KeyEvent(action, code));
    }

    /** Checks that tab index is shown and its button highlighted; returns the tab's view. */
    private View tab(int index) {
        // Runs pending main looper work first, because fragment transactions and posted updates
        // wait in the queue.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = center.getSupportFragmentManager().findFragmentById(R.id.center_container);
        assertSame(TABS[index], fragment.getClass());
        for (int i = 0; i < BUTTONS.length; i++) {
            Drawable expected = center.getResources().getDrawable(i == index ? HIGHLIGHT[i] : NORMAL[i]);
            // Drawables loaded from the same resource share a constant state, so comparing states
            // shows which resource a button's background came from.
            assertSame(expected.getConstantState(), center.findViewById(BUTTONS[i]).getBackground().getConstantState());
        }
        // Callers cast the child to the view type their tab builds.
        return ((ViewGroup) fragment.getView()).getChildAt(0);
    }

    private static List<String> analytics() {
        // Analytics calls show up as log lines under one tag and are compared by their text.
        return ShadowLog.getLogsForTag("umeng").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void launchShowsTheSplashFor2sThenTheStartTab() throws Exception {
        Host.bindGamePackages();
        center = Robolectric.buildActivity(CenterActivity.class).setup().get();
        ViewGroup content = center.findViewById(android.R.id.content);
        // The splash is the content's first child, a TextView holding the game title.
        assertEquals("蘑菇跳跳", ((TextView) content.getChildAt(0)).getText().toString());
        // At 1800 ms the splash is still shown, so a D-pad key finds no tab container; 200 ms more
        // reaches 2 s and the start tab appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        key(ACTION_DOWN, KEYCODE_DPAD_DOWN);
        assertNull(center.findViewById(R.id.center_container));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        tab(0);
        // Also checks the fixed app key and game id, and that launch logged the key and the
        // channel.
        assertEquals("mushroomjump-tv", CenterActivity.UMENG_APP_KEY);
        assertEquals("mushroom", CenterActivity.RUULAI_GAME_ID);
        assertTrue(analytics().containsAll(List.of("setAppkey mushroomjump-tv", "setChannel armMushroomShafa")));
    }

    @Test
    public void launchesWithoutMetaData() throws Exception {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        // With the application's meta-data removed, the launch must still show the start tab, log
        // a null key, and report the NullPointerException first.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(packageName).applicationInfo.metaData = null;
        // The field is static, so it is set to null here instead of keeping a value set earlier.
        CenterActivity.UMENG_APP_KEY = null;
        center = Host.<CenterActivity>launch().get();
        tab(0);
        assertNull(CenterActivity.UMENG_APP_KEY);
        assertTrue(analytics().contains("setAppkey null"));
        assertTrue(analytics().get(0).startsWith("reportError java.lang.NullPointerException"));
    }

    @Test
    public void dpadMovesBetweenTabsAndClicksChooseOne() throws Exception {
        center = Host.<CenterActivity>launch().get();
        // Down moves one tab toward index 3 and stops there: from 0 the tabs go 1, 2, 3, then 3
        // again.
        for (int index : new int[]{1, 2, 3, 3}) {
            key(ACTION_DOWN, KEYCODE_DPAD_DOWN);
            tab(index);
        }
        // Up goes back the same way and stops at 0.
        for (int index : new int[]{2, 1, 0, 0}) {
            key(ACTION_DOWN, KEYCODE_DPAD_UP);
            tab(index);
        }
        // Clicking a button picks its tab directly, in any order.
        center.findViewById(BUTTONS[2]).performClick();
        tab(2);
        center.findViewById(BUTTONS[1]).performClick();
        tab(1);
    }

    @Test
    public void theCurrentFragmentSeesEventsFirstAndMayConsumeKeys() throws Exception {
        center = Host.<CenterActivity>launch().get();
        key(ACTION_DOWN, KEYCODE_DPAD_DOWN);
        tab(1);
        // Only the current tab is listed as a listener, so the start tab unregistered when it was
        // replaced.
        assertEquals(List.of(center.getSupportFragmentManager().findFragmentById(R.id.center_container)),
                center.fragmentListeners);
        final List<InputEvent> seen = new ArrayList<>();
        center.addFragmentEventListener(new OnFragmentEventListener() {
            public boolean onTouchEvent(MotionEvent event) {
                seen.add(event);
                return false;
            }

            public boolean onKeyDown(int keyCode, KeyEvent event) {
                seen.add(event);
                return true;
            }
        });
        // A touch the added listener does not consume, then a key it does consume.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        center.onTouchEvent(touch);
        // The listener consumes DPAD_DOWN, so the center stays on tab 1 instead of moving to tab
        // 2.
        assertTrue(key(ACTION_DOWN, KEYCODE_DPAD_DOWN));
        tab(1);
        // seen holds the touch first and then the key, in the order they were sent.
        assertEquals(touch, seen.get(0));
        assertEquals(KEYCODE_DPAD_DOWN, ((KeyEvent) seen.get(1)).getKeyCode());
    }

    @Test
    public void firstBackWarnsAndAnotherKeyStartsTheCountOver() throws Exception {
        center = Host.<CenterActivity>launch().get();
        // The first back is consumed and shows a toast instead of leaving.
        assertTrue(key(ACTION_DOWN, KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // Any other key in between starts the count over, so the next back warns again, which
        // makes two toasts in all.
        key(ACTION_DOWN, KEYCODE_DPAD_UP);
        assertTrue(key(ACTION_DOWN, KEYCODE_BACK));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void startTabShowsTheScreenshotsAndOkOpensTheGame() throws Exception {
        center = Host.<CenterActivity>launch().get();
        ViewGroup shots = (ViewGroup) tab(0);
        // The expected count comes from the same assets folder that the presenter loads.
        String[] names = center.getAssets().list("screenshoot");
        assertEquals(names.length, shots.getChildCount());
        for (int i = 0; i < names.length; i++) {
            BitmapDrawable shown = (BitmapDrawable) ((ImageView) shots.getChildAt(i)).getDrawable();
            // sameAs compares pixels, so each image must match the asset at the same position in
            // the list.
            assertTrue(shown.getBitmap().sameAs(BitmapFactory.decodeStream(center.getAssets().open("screenshoot/" + names[i]))));
        }
        for (int code : new int[]{KEYCODE_DPAD_CENTER, KEYCODE_ENTER}) {
            assertTrue(key(ACTION_DOWN, code));
            // The down press starts the splash once; the up press is consumed but starts nothing,
            // so the next started activity is null.
            assertEquals(SplashActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
            assertTrue(key(ACTION_UP, code));
            assertNull(shadowOf(center).getNextStartedActivity());
        }
    }

    @Test
    public void tutorialTabShowsThePictureAndSettingTabTheVersion() throws Exception {
        center = Host.<CenterActivity>launch().get();
        key(ACTION_DOWN, KEYCODE_DPAD_DOWN);
        Drawable tutorial = ((ImageView) tab(1)).getDrawable();
        assertSame(center.getResources().getDrawable(R.drawable.tutorial).getConstantState(), tutorial.getConstantState());
        // Passes when ENTER is not consumed or starts nothing; the tutorial tab itself returns
        // false for ENTER.
        assertFalse(key(ACTION_DOWN, KEYCODE_ENTER) && shadowOf(center).getNextStartedActivity() != null);
        center.findViewById(BUTTONS[3]).performClick();
        // The setting tab shows the fixed label followed by the build's version name.
        assertEquals("版本 : 1.7.20160615", ((TextView) tab(3)).getText().toString());
    }

    @Test
    public void pauseAndResumeReachAnalytics() throws Exception {
        ActivityController<CenterActivity> controller = Host.launch();
        // Cleared after launch so only the pause and resume logs remain.
        ShadowLog.clear();
        controller.pause().resume();
        // On pause the page end is logged before the session pause, and on resume the session
        // resume comes before the page start.
        assertEquals(List.of("onPageEnd RTVCenter", "onPause CenterActivity", "onResume CenterActivity",
                "onPageStart RTVCenter"), analytics());
    }
}
