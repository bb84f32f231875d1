/*
 * Runs RequestTasks on a lazily created cached thread pool held by a single shared instance. That
 * instance registers itself with the application as a disposable resource. dispose drops both the
 * pool and the instance, so later use starts fresh.
 */
package com.cyleto.starmon.android.rest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.common.Disposable;

public class RequestQueue implements Disposable {

    private static RequestQueue instance;
    private ExecutorService exec = Executors.newCachedThreadPool();

    private RequestQueue() {}

    public static RequestQueue getInstance() {
        if (instance == null) {
            synchronized (RequestQueue.class) {
                if (instance == null) {
                    instance = new RequestQueue();
                    BaseApplication.getBaseApplicationContext().addDisposableResource(instance);
                }
            }
        }
        return instance;
    }

    @Override
    public void dispose() {
        // shutdownNow interrupts tasks that are still running. A later execute call recreates the
        // pool.
        exec.shutdownNow(); exec = null;
        instance = null;
    }

    public void execute(RequestTask requestTask) {
        if (exec == null) {
            exec = Executors.newCachedThreadPool();
        }
        exec.execute(requestTask);
    }
}
