/*
 * A loop that calls onHeartBeating, sleeps three seconds and repeats; each subclass supplies what
 * a beat does.
 */
package com.seltatro.ruulaitv.center;

/**
 * Beats at once, then every few seconds, until its thread is interrupted.
 */
public abstract class HeartBeat implements Runnable {
    private static final long INTERVAL = 3000L;

    public abstract void onHeartBeating();

    @Override
    public void run() {
        try {
            while (true) {
                onHeartBeating();
                Thread.sleep(INTERVAL);
            }
        } catch (InterruptedException e) {
            // Sets the interrupt flag again, because sleep cleared it, so the thread's owner can
            // still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
