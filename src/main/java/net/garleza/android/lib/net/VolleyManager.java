/*
 * Holds one process-wide Volley RequestQueue, built from the application context. getInstance
 * creates it lazily and registers it with BaseApplication so it can be disposed. dispose drops
 * both references, and the next getInstance call then builds a fresh manager and queue.
 */
package net.garleza.android.lib.net;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.common.Disposable;

public class VolleyManager implements Disposable
{
    private VolleyManager()
    {
        queue = Volley.newRequestQueue(BaseApplication.getBaseApplicationContext());
    }

    public static VolleyManager getInstance()
    {
        // Double-checked locking; it relies on instance being volatile so other threads see a
        // fully built manager.
        if (instance == null)
            synchronized (VolleyManager.class)
            {
                if (instance == null)
                {
                    instance = new VolleyManager();
                    BaseApplication.getBaseApplicationContext().addDisposableResource(instance);
                }
            }
        return instance;
    }

    public void addRequest(Request<?> request)
    {
        queue.add(request);
    }

    public void dispose()
    {
        instance = null;
        queue = null;
    }

    public RequestQueue getQueue()
    {
        return queue;
    }

    private static volatile VolleyManager instance;
    private static RequestQueue queue;
}
