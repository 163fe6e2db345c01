package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.seltatro.ruulaitv.service.GamePackagesService;
import com.seltatro.ruulaitv.service.IGamePackages;
import com.seltatro.syntrol.SyntrolService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Android's part of what the app asks of it, which Robolectric leaves undone: binding the game
 * packages service, running the intents sent to SyntrolService, and launching the app.
 */
public class Host {

    /** Creates the manifest's GamePackagesService and hands its binder to the next bind of it. */
    public static GamePackagesService bindGamePackages() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(IGamePackages.class.getName()).setPackage(app.getPackageName());
        GamePackagesService service = Robolectric.buildService(GamePackagesService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, GamePackagesService.class), service.onBind(intent));
        return service;
    }

    /** Launches the manifest's launcher activity and lets its 2 s splash pass. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        bindGamePackages();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<T> activity = Robolectric.buildActivity(
                (Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        // Robolectric's main-looper clock stands still, unlike a device's, so the splash's delayed
        // tasks run only when idleFor moves it 2 s ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    /** Runs the intents sent to SyntrolService so far, each as the IntentService would. */
    public static void runSyntrolService() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() != null && SyntrolService.class.getName().equals(intent.getComponent().getClassName())) {
                // Robolectric only records startService intents and creates no service, so the
                // service is built and run here, once per intent.
                Robolectric.buildIntentService(SyntrolService.class, intent).create().handleIntent();
            }
        }
    }

    /** Runs the main thread's tasks until condition holds; fails after 5 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
