/*
 * Runnable that stops a HandlerThread's looper with quit(); both branches do the same thing, so
 * EXIT_CODE has no effect on what runs.
 */
package app.camera.scan;

import android.os.HandlerThread;

public final class ThreadQuitTask implements Runnable {
    public final int EXIT_CODE;
    public final HandlerThread thread;

    public ThreadQuitTask(HandlerThread handlerThread, int n) {
        EXIT_CODE = n;
        thread = handlerThread;
    }

    @Override
    public final void run() {
        switch (EXIT_CODE) {
            case 0: {
                // quit() ends the looper without delivering messages still in its queue, unlike
                // quitSafely().
                thread.quit();
                return;
            }
            default: {
                thread.quit();
                return;
            }
        }
    }
}
