/*
 * A bound service that exposes IGamePackages through its binder. init stores the caller's listener
 * and runs a first search with a reset. heartbeat repeats the search, without a reset, while a
 * listener is set. installOffline unpacks a zip into the app's files dir. Each search runs on its
 * own new thread, which reads the device's IPv4 address and reports it through the listener's
 * callbacks in a fixed order.
 */
package com.seltatro.ruulaitv.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.seltatro.utils.Util;
import com.seltatro.utils.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Tells the bound center the TV's address, and installs the game packages that ship with it.
 */
public class GamePackagesService extends Service {
    /**
     * Volatile because init and heartbeat can run on different binder threads; a later init
     * replaces the listener that the heartbeats use.
     */
    private volatile IGamePackagesListener listener;

    private final IGamePackages.Stub binder = new IGamePackages.Stub() {
        @Override
        public void init(IGamePackagesListener listener) {
            GamePackagesService.this.listener = listener;
            // Passes its own argument rather than the field, so this search reports to this caller
            // even if another init follows at once.
            search(listener, true);
        }

        /**
         * Each beat searches again, so a center that was not ready for the first search, or a
         * changed address, gets a later update.
         */
        @Override
        public boolean heartbeat() {
            IGamePackagesListener listener = GamePackagesService.this.listener;
            if (null != listener) {
                search(listener, false);
            }
            // Returns false until init has set a listener, which tells the caller that no search
            // was started.
            return null != listener;
        }

        /**
         * Unpacks the zip at path into games/data/ under the files dir.
         */
        @Override
        public void installOffline(String path, String data) {
            // data names the subfolder: for example, "abc" unpacks into games/abc under
            // getFilesDir().
            File dir = new File(getFilesDir(), "games/" + data);
            try {
                ZipInputStream zip = new ZipInputStream(new FileInputStream(path));
                for (ZipEntry entry = zip.getNextEntry(); null != entry; entry = zip.getNextEntry()) {
                    // Entry names keep their folder paths, so the folder tree inside the zip is
                    // rebuilt under dir.
                    File file = new File(dir, entry.getName());
                    if (entry.isDirectory()) {
                        file.mkdirs();
                    } else {
                        // Creates the parent folders because an archive may list a file before its
                        // folder entry, or without one.
                        file.getParentFile().mkdirs();
                        // The copy stops at the end of the current entry, because ZipInputStream
                        // reports end of stream there, and it leaves the zip open for
                        // getNextEntry.
                        Util.inputstreamtofile(zip, file);
                    }
                }
                zip.close();
            } catch (IOException e) {
                Logger.e(e);
            }
        }
    };

    /**
     * Off the binder thread, looks up the TV's address and reports it as one search, after
     * onReset when reset is set.
     */
    private static void search(final IGamePackagesListener listener, final boolean reset) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The address is read once and then used by every callback of this search, so
                // onReset and onUpdateSearch report the same value.
                String ipAddress = getIpAddress();
                try {
                    if (reset) {
                        listener.onReset(ipAddress);
                    }
                    // Within one search the order is always onReset when reset is set, then
                    // beforeSearch, onUpdateSearch and afterSearch; searches on separate threads
                    // can interleave.
                    listener.beforeSearch();
                    listener.onUpdateSearch(ipAddress);
                    listener.afterSearch();
                } catch (RemoteException e) {
                    Logger.e(e);
                }
            }
        }).start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The first IPv4 address that is not loopback, else the loopback one.
     */
    static String getIpAddress() {
        try {
            // Interfaces and their addresses are checked in enumeration order, and IPv6 addresses
            // are skipped even when they come first.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress inet : Collections.list(ni.getInetAddresses())) {
                    if (inet instanceof Inet4Address && !inet.isLoopbackAddress()) {
                        return inet.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Logger.e(e);
        }
        // Returned when no interface has a non-loopback IPv4 address, or when enumeration throws a
        // SocketException.
        return "127.0.0.1";
    }
}
