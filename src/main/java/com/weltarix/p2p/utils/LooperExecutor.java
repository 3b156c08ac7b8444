/*
 * Serial executor on one static HandlerThread shared by all instances. requestStart makes the
 * thread when none is alive and binds this instance's Handler to its Looper. execute then posts
 * there, so tasks run one at a time, in posting order.
 */
package com.weltarix.p2p.utils;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Executor;

/**
 * Runs tasks one after another on a background thread that has a Looper. All instances share one
 * thread, so creating a new LogManager (and with it a new executor) does not start another thread.
 */
public class LooperExecutor implements Executor {

    private static HandlerThread thread;

    private Handler handler;

    /**
     * Starts the shared looper thread if it is not running yet and binds this executor to it.
     */
    public synchronized void requestStart() {
        // Locks the class because the thread is static; two executors starting at once would
        // otherwise both see null and create two threads.
        synchronized (LooperExecutor.class) {
            if (thread == null || !thread.isAlive()) {
                thread = new HandlerThread("LooperExecutor");
                // Daemon, so the looper thread does not keep the process alive.
                thread.setDaemon(true);
                thread.start();
            }
            // Rebound on every call, so after the thread died a new start posts to the new looper.
            handler = new Handler(thread.getLooper());
        }
    }

    /**
     * Queues the task on the looper thread. Before requestStart the task is dropped.
     */
    @Override
    public synchronized void execute(Runnable task) {
        if (handler != null) {
            handler.post(task);
        }
    }
}
