/*
 * Robolectric tests that launch the center through Host and check what the package service makes
 * visible: the device name, the address and its QR code on screen, a one-time install of the
 * shipped game archive, the boot and bind intents that reach the service and the rebind after a
 * disconnect, and a center that finishes when the service is missing. Each test launches first and
 * then waits on a condition with Host.await instead of asserting at once. Presenter is reached
 * through getInstance as one shared object, so a listener added in one test stays registered for
 * the rest of the run.
 */
package com.seltatro.ruulaitv.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltatro.ruulaitv.R;
import com.seltatro.ruulaitv.center.OnUpdateListener;
import com.seltatro.ruulaitv.center.Presenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.Host;
import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class GamePackagesServiceTest {
    /**
     * The Robolectric application, which gives the cache and files folders and, through its
     * shadow, the services that were started and bound.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void centerShowsTheAddressTheServiceReports() throws Exception {
        // Presenter is shared through getInstance, so it is reset before the launch; the address
        // read below must come from this launch.
        Presenter.getInstance().onReset(null);
        Activity center = Host.launch().get();
        TextView ip = center.findViewById(R.id.textView_center_ipaddress);
        // Text in the address view is the sign that the service has reported, so the reads below
        // only happen after it.
        Host.await(() -> ip.length() > 0);
        String address = Presenter.getInstance().getIpAddress();
        assertTrue(address.matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
        assertNotNull(NetworkInterface.getByInetAddress(InetAddress.getByName(address)));
        assertEquals("设备名 : " + Build.MODEL, ((TextView) center.findViewById(R.id.textView_center_devicename)).getText().toString());
        assertEquals("IP地址 : " + address, ip.getText().toString());
        ImageView qrcode = center.findViewById(R.id.imageView_center_connect_qrcode);
        // The drawable must be a BitmapDrawable; any other drawable type fails here with a
        // ClassCastException.
        Bitmap code = ((BitmapDrawable) qrcode.getDrawable()).getBitmap();
        assertEquals(330, code.getWidth());
        assertEquals(330, code.getHeight());
        assertEquals("http://connect.example?c=" + address, Phone.scan(code));
    }

    @Test
    public void firstLaunchInstallsTheShippedGameOnce() throws Exception {
        // The archive sits in the cache folder and its content is unpacked under
        // files/games/mushroom.
        File zip = new File(app.getCacheDir(), "game.zip");
        File game = new File(app.getFilesDir(), "games/mushroom/main.js");
        Host.launch();
        // The archive already exists when launch returns, while the unpacked script is waited for.
        assertTrue(zip.isFile());
        Host.await(game::isFile);
        assertEquals("cc.game.run();\n", new String(Files.readAllBytes(game.toPath()), "UTF-8"));

        // Both files are deleted so that a repeated install would show up as their return; &&
        // skips deleting the script if the archive delete fails.
        assertTrue(zip.delete() && game.delete());
        // An AtomicInteger gives the listener a counter it can change while the await lambda,
        // which needs an effectively final variable, reads it.
        AtomicInteger updates = new AtomicInteger();
        Presenter.getInstance().addOnUpdateListener(new OnUpdateListener() {
            public void onReset() {
            }

            public void onUpdate() {
                updates.incrementAndGet();
            }
        });
        Host.launch();
        // An update notice marks the end of the second launch's work; only after it does the
        // absence of the files prove that nothing was installed again.
        Host.await(() -> updates.get() > 0);
        assertFalse(zip.exists() || game.exists());
    }

    @Test
    public void bootAndBindReachTheServiceAndAHeartbeatBindsAgain() throws Exception {
        Host.launch();
        List<Intent> started = new ArrayList<>();
        // Each getNextStartedService call removes one intent from the shadow's queue and returns
        // null when the queue is empty, so this loop drains every service start made by the
        // launch.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent);
        }
        // Both the action named after IGamePackages and the boot action must resolve, inside this
        // package, to GamePackagesService, and an equal intent must have been started.
        for (String action : new String[]{IGamePackages.class.getName(), "com.seltatro.rtvservice.syntrol.ACTION_BOOT"}) {
            Intent intent = new Intent(action).setPackage(app.getPackageName());
            assertEquals(GamePackagesService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
            // filterEquals compares action, data, type, class, package and categories but ignores
            // extras.
            assertTrue(started.stream().anyMatch(intent::filterEquals));
        }
        List<ServiceConnection> binds = shadowOf(app).getBoundServiceConnections();
        int bound = binds.size();
        // Dropping the first connection must lead to a new bind, seen as more bound connections
        // than were counted before.
        binds.get(0).onServiceDisconnected(null);
        Host.await(() -> shadowOf(app).getBoundServiceConnections().size() > bound);
    }

    @Test
    public void withoutTheServiceTheCenterFinishesAndIsDestroyed() throws Exception {
        // With the service removed from the package manager, nothing can resolve the center's
        // service intents.
        shadowOf(app.getPackageManager()).removeService(new ComponentName(app, GamePackagesService.class));
        // unbindService now throws IllegalArgumentException, so the center's teardown must cope
        // with a connection that never bound.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        ActivityController<Activity> center = Host.launch();
        Host.await(center.get()::isFinishing);
        // The rest of the lifecycle must finish without any of these calls throwing.
        center.pause().stop().destroy();
    }
}
