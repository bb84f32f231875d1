/*
 * Base for objects that load data over Volley and notify registered listeners, usually
 * controllers, when the data changes. Subclasses implement onFetch and onClear and override
 * onResponse and onErrorResponse, which only log here. After new data arrives they call onUpdate,
 * so each listener forwards the provider to its layout. getList supplies the items the layout's
 * adapter is built from. The remaining helpers show dialogs and toasts and format numbers and
 * resource strings through the application context.
 */
package net.garleza.android.lib.mvc;

import android.app.AlertDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.net.CommonRequest;
import net.garleza.android.lib.net.VolleyManager;
import net.garleza.android.lib.util.Logger;

import org.json.JSONObject;

public abstract class BaseDataProvider implements
        SwipeRefreshLayout.OnRefreshListener,
        Response.ErrorListener,
        Response.Listener<JSONObject> {

    static public CommonRequest<JSONObject> getJSONRequest(int method, String url, Response
            .Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        return CommonRequest.getJSONObjectRequest(method, url, successListener, errorListener);
    }

    static public CommonRequest<JSONObject> getJSONRequest(String url, Response.Listener<JSONObject>
            successListener, Response.ErrorListener errorListener) {
        // Volley's DEPRECATED_GET_OR_POST chooses by the request body: GET when there is no body,
        // POST otherwise.
        return getJSONRequest(Request.Method.DEPRECATED_GET_OR_POST, url, successListener, errorListener);
    }

    /**
     * Created lazily on the first add, update or removal; each listener is held at most once.
     */
    private List<OnProviderListener> listeners;
    private BaseActionBarActivity actionBarActivity;

    public BaseDataProvider(BaseActionBarActivity actionBarActivity) {
        this.actionBarActivity = actionBarActivity;
    }

    public void addListener(OnProviderListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (listener != null) {
            // A controller registers again each time its view is rebuilt; it is kept once.
            if (!listeners.contains(listener)) listeners.add(listener);
            // initialize is called on every add, even when the listener was already present, so a
            // re-registering controller rebuilds its layout's adapter.
            listener.initialize(this);
        }
    }

    protected void executeNetwork(String jsonURL) {
        // Uses this provider as both the success and the error listener, so results arrive in
        // onResponse or onErrorResponse.
        executeNetwork(jsonURL, this, this);
    }

    protected void executeNetwork(String jsonURL, Response.Listener<JSONObject> successListener,
                                  Response.ErrorListener errorListener) {
        CommonRequest<JSONObject> commonRequest = getJSONRequest(jsonURL,
                successListener, errorListener);
        VolleyManager.getInstance().addRequest(commonRequest);
    }

    public List<?> getList() {
        // Returning null here makes BaseLayout.onInit(List) log an error and create no adapter, so
        // later updates change nothing on screen.
        return null;
    }

    public BaseActionBarActivity getParentActivity() {
        return actionBarActivity;
    }

    public String getString(int resId) {
        return BaseApplication.getBaseApplicationContext().getString(resId);
    }

    public abstract boolean onClear();

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.i("AbsDataProvider","Please override Response.ErrorListener.onErrorResponse()");
    }

    public abstract void onFetch();

    @Override
    public void onRefresh() {
        // onClear runs before onFetch, and its boolean result is ignored.
        this.onClear();
        this.onFetch();
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.i("AbsDataProvider","Please override Response.Listener.onResponse()");
    }


    public void onUpdate() {
        // With no list yet there is nobody to notify, so only an empty list is created.
        if (listeners == null) {
            listeners = new ArrayList<>();
        } else {
            for (OnProviderListener listener : listeners) {
                listener.onUpdate(this);
            }
        }
    }

    public boolean removeListener(OnProviderListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // Returns false when the listener was never registered.
        return listeners.remove(listener);
    }


    public void showAlert(int resId) {
        showAlert(BaseApplication.getBaseApplicationContext().getText(resId));
    }

    public void showAlert(CharSequence msg) {
        String packageName = BaseApplication.getBaseApplicationContext().getPackageName();
        // The dialog title is the resource named app_name in the application package;
        // getIdentifier returns 0 when no such resource exists.
        int stringId = BaseApplication.getBaseApplicationContext().getResources().getIdentifier("app_name", "string", packageName);
        // Any exception while building or showing the dialog is logged instead of thrown.
        try {
            new AlertDialog.Builder(getParentActivity())
                    .setTitle(stringId)
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.ok, null)
                    .create().show();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    public void showToast(int msgResourceId) {
        Toast.makeText(BaseApplication.getBaseApplicationContext(), msgResourceId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(CharSequence msg) {
        Toast.makeText(BaseApplication.getBaseApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public void showToastCenter(int msgResourceId) {
        Toast toast = Toast.makeText(BaseApplication.getBaseApplicationContext(), msgResourceId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showToastCenter(CharSequence msg) {
        Toast toast = Toast.makeText(BaseApplication.getBaseApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public String toThousandString(int amount) {
        // US grouping is used regardless of the device locale; for example, 1234567 gives
        // 1,234,567.
        return NumberFormat.getInstance(Locale.US).format(amount);
    }

    public String toThousandString(long amount) {
        return NumberFormat.getInstance(Locale.US).format(amount);
    }

    public CharSequence translateString(int resId, Object... args) {
        // The resource string is filled with String.format first and then parsed as HTML. For
        // example, a string <b>%d</b> items with 3 gives a bold 3 followed by items.
        return Html.fromHtml(String.format(BaseApplication.getBaseApplicationContext().getString(resId), args));
    }
}
