/*
 * Receives the stage messages a request task posts and turns them into callbacks on this handler's
 * thread. Success is logged with elapsed time and passed to the subclass's onComplete. Failure
 * leads to user-facing alerts, analytics events and, in some cases, onError. url, method and
 * request data must be set before START arrives, since every log line reads them. With an
 * activity, errors use its alerts or dialogs; without one, toasts are shown through the
 * application context.
 */
package com.cyleto.starmon.android.rest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.common.TrackingDelegator;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.util.Logger;
import net.garleza.android.lib.util.ScreenUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;

public abstract class ResponseHandler<E> extends Handler {
    private static final String TAG = "ResponseHandler";

    /**
     * Values for Message.what, expected in this order: START, then PROCESS, then one of the three
     * outcome codes.
     */
    public static final int START = 1;
    public static final int PROCESS = 2;
    public static final int COMPLETE = 3;
    public static final int ERROR = 4;
    public static final int UNKNOWN_ERROR = 5;

    /**
     * Time at which START was handled. Later logs subtract it: START handled at 1000 ms and
     * COMPLETE at 1250 ms log "250ms".
     */
    protected long start;

    private BaseActionBarActivity activity;
    private Object requestData;
    private HttpMethod httpMethod;
    private String url;

    public ResponseHandler() {
    }

    public ResponseHandler(BaseActionBarActivity activity) {
        this.activity = activity;
    }

    public BaseActionBarActivity getActionBarActivity() {
        return activity;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public Object getRequestData() {
        return requestData;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.obj is cast by code, so the payload must match: E for COMPLETE,
        // HttpStatusCodeException for ERROR, Exception for UNKNOWN_ERROR; anything else throws
        // ClassCastException.
        switch (msg.what) {
            case START:
                start = System.currentTimeMillis();
                onStart();
                break;
            case PROCESS:
                onProcess();
                break;
            case COMPLETE:
                onProcessComplete((E) msg.obj);
                break;
            case ERROR:
                onProcessError((HttpStatusCodeException) msg.obj);
                break;
            case UNKNOWN_ERROR:
                onProcessUnknownError((Exception) msg.obj);
            default:
                break;
        }
    }

    /**
     * Called only on a 2xx result, after the completion log line.
     */
    protected abstract void onComplete(E responseData);

    /**
     * Hook run after the default HTTP error branch and after unknown errors; timeouts and 500 do
     * not reach it.
     */
    protected void onError() {
    }

    protected void onProcess() {
        long current = System.currentTimeMillis();
        Logger.it(TAG, "[onProcess]: " + url + "(" + httpMethod.name() + "), " + (current - start) + "ms");
    }

    /**
     * responseData is null when the answer has no body.
     */
    protected void onProcessComplete(E responseData) {
        long current = System.currentTimeMillis();
        Logger.it(TAG, "[onComplete]: " + url + "(" + httpMethod.name() + "), " + (current - start) + "ms\n"
                + String.valueOf(responseData));

        onComplete(responseData);
    }

    protected void onProcessError(HttpStatusCodeException responseException) {
        HttpStatus statusCode = responseException.getStatusCode();
        String body = responseException.getResponseBodyAsString();
        String errorMessage;
        // Expects a JSON object holding the message key. An empty or non-JSON body, such as an
        // HTML error page, or a missing key throws JSONException and yields "Unknown error.".
        try {
            JSONObject error = new JSONObject(body);
            errorMessage = error.getString(StringKeySet.message);
        } catch (JSONException e) {
            e.printStackTrace();
            errorMessage = "Unknown error.";
        }

        long current = System.currentTimeMillis();
        Logger.it(TAG, "[onError]: " + url + "(" + httpMethod.name() + "), " + (current - start) + "ms, " + statusCode.name() + "(" + statusCode.value() + ")");

        switch (statusCode) {
            // Timeout
            case GATEWAY_TIMEOUT:
            // 504 and 408 show the server message and record an error event with the request data
            // and body, but do not call onError.
            case REQUEST_TIMEOUT:
                if (activity == null) {
                    Toast.makeText(BaseApplication.getBaseApplicationContext(), R.string.server_burning, Toast.LENGTH_SHORT).show();
                } else {
                    activity.showAlert(R.string.server_burning);
                }

                TrackingDelegator.sendEventError(url, "status: " + statusCode + ", RequestData: " + String.valueOf(requestData) + ", ResponseBody: " + body);
                break;
            // 500 records a ServerDown event. With an activity, a non-cancelable dialog appears
            // whose only button records another event and calls shutdown() on the application.
            case INTERNAL_SERVER_ERROR:
                TrackingDelegator.sendEvent("ServerDown", "Show", "Splash");
                if (activity == null) {
                    Toast toast = Toast.makeText(BaseApplication.getBaseApplicationContext(), R.string.server_burning, Toast.LENGTH_SHORT);
                    // The toast is centred, then shifted down by 30dp converted to pixels.
                    toast.setGravity(Gravity.CENTER, 0, ScreenUtil.dpToPx(30));
                    toast.show();
                } else {
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.server_burning)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    TrackingDelegator.sendEvent("ServerDown", "Ok", "Splash");
                                    BaseApplication.getBaseApplicationContext().shutdown();
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
                break;
            // Any other status shows the message parsed from the body, records an error event,
            // then calls onError.
            default:
                if (activity != null) {
                    activity.showAlert(errorMessage);
                } else {
                    Toast.makeText(BaseApplication.getBaseApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }

                TrackingDelegator.sendEventError(url, "status: " + statusCode + ", RequestData: " + String.valueOf(requestData) + ", ResponseBody: " + body);
                onError();
        }
    }

    protected void onProcessUnknownError(Exception e) {
        String message = e.getMessage();
        // Messages containing "I/O" show the server message as a toast even when an activity
        // exists; a null message takes the generic branch.
        if (message != null && message.contains("I/O")) {
            Toast.makeText(BaseApplication.getBaseApplicationContext(), R.string.server_burning, Toast.LENGTH_SHORT).show();
        } else {
            if (activity == null) {
                Toast.makeText(BaseApplication.getBaseApplicationContext(), "Unknown error.", Toast.LENGTH_SHORT).show();
            } else {
                activity.showAlert("Unknown error.");
            }
        }

        // String.valueOf keeps a null message or null request data from throwing here.
        TrackingDelegator.sendEventError(url, "unknown: " + message + ", " + String.valueOf(requestData));
        onError();
    }

    protected void onStart() {
        // httpMethod must already be set or name() throws; RequestTask sets it before posting
        // START.
        Logger.it(TAG, "[onStart]: " + url + "(" + httpMethod.name() + ")");
    }

    public void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void setRequestData(Object requestData) {
        this.requestData = requestData;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
