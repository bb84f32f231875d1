/*
 * Builds Volley requests whose parameters go into the query string for GET and are returned from
 * getParams for other methods, and whose failures are retried before the caller hears of them. The
 * static factories create anonymous subclasses that parse the body as a JSONObject or a String,
 * using the charset from the response headers. Every error passes through the wrapper from
 * getDefaultErrorListener. While retryCount is below MAX_RETRY_COUNT, that wrapper re-adds this
 * same request to the VolleyManager queue after a delay.
 */
package net.garleza.android.lib.net;

import android.net.Uri;
import android.os.Handler;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import net.garleza.android.lib.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommonRequest<T> extends Request<T>
{
    /**
     * Uses the wrapped retry listener rather than the raw one handed to super, so the caller's
     * listener hears of a failure only after the retries run out.
     */
    @Override
    public void deliverError(VolleyError error)
    {
        if (errorListener != null)
            errorListener.onErrorResponse(error);
    }

    @Override
    protected void deliverResponse(T response)
    {
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getParams()
    {
        // The built string is only logged; the map itself is what gets returned.
        StringBuilder buffer = new StringBuilder();
        for (String key : params.keySet())
        {
            buffer.append(key);
            buffer.append("=");
            buffer.append(params.get(key));
            buffer.append(", ");
        }
        // For GET requests this getUrl call already contains the same params as a query string.
        Logger.d(getUrl() + "[PARAMS]: " + buffer);

        return params;
    }

    @Override
    public String getUrl()
    {
        String url = "";
        // Keys and values are URL-encoded and each pair ends with '&': {a=1} gives "url?a=1&",
        // and an empty map gives "url?".
        if (getMethod() == Method.GET)
        {
            StringBuilder buffer = new StringBuilder();
            // Pairs come in HashMap iteration order, not in the order of the putParam calls.
            for (String key : params.keySet())
            {
                buffer.append(Uri.encode(key));
                buffer.append("=");
                buffer.append(Uri.encode(params.get(key)));
                buffer.append("&");
            }
            // The query is rebuilt from super.getUrl on each call, so repeated calls do not stack
            // query strings.
            url = super.getUrl() + "?" + buffer;
        } else
        {
            url = super.getUrl();
        }

        return url;
    }

    /**
     * @param value stored in its string form; null is stored as an empty string.
     */
    public void putParam(String key, Object value)
    {
        // A repeated key replaces the earlier value.
        if (value != null)
            params.put(key, String.valueOf(value));
        else
            params.put(key, "");
    }

    public CommonRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener)
    {
        // super gets the raw errorListener, but deliverError is overridden and uses the wrapped
        // one set below.
        super(method, url, errorListener);

        this.listener = listener;
        this.errorListener = getDefaultErrorListener(errorListener);
        params = new HashMap<String, String>();

        // Counts attempts including the first, so with MAX_RETRY_COUNT 3 the request is sent at
        // most three times.
        retryCount = 1;
    }

    public CommonRequest(String url, Response.Listener<T> listener)
    {
        // With a null error listener, failures are still retried, but once the retries run out
        // nothing is told of the error.
        this(Request.Method.GET, url, listener, null);

        retryCount = 1;
    }

    protected Response<JSONObject> getJSONResponse(NetworkResponse response)
    {
        Response<JSONObject> result;

        try
        {
            // parseCharset falls back to ISO-8859-1 when the Content-Type header names no charset.
            String charset = HttpHeaderParser.parseCharset(response.headers);
            String jsonString = new String(response.data, charset);
            JSONObject json = new JSONObject(jsonString);
            // The cache entry is built from the response's caching headers.
            Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
            result = Response.success(json, entry);
        } catch (UnsupportedEncodingException encodingException)
        {
            // A parse failure becomes an error Response, which Volley hands to deliverError, so it
            // takes the same retry path as a network failure.
            result = Response.error(new ParseError(encodingException));
        } catch (JSONException jsonException)
        {
            result = Response.error(new ParseError(jsonException));
        }

        return result;
    }

    protected Response<String> getStringResponse(NetworkResponse response)
    {
        Response<String> result;

        try
        {
            String charset = HttpHeaderParser.parseCharset(response.headers);
            String string = new String(response.data, charset);
            Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
            result = Response.success(string, entry);
        } catch (UnsupportedEncodingException encodingException)
        {
            result = Response.error(new ParseError(encodingException));
        }

        return result;
    }

    private Response.ErrorListener getDefaultErrorListener(final Response.ErrorListener errorListener)
    {
        return new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(final VolleyError error)
            {
                // Traced from retryCount 1: the first error makes it 2 and retries, the second
                // makes it 3 and retries, and the third finds 3 not below 3 and reports to the
                // caller.
                if (retryCount < MAX_RETRY_COUNT)
                {
                    retryCount++;
                    // Handler() binds to the looper of the thread that delivers the error, so that
                    // thread must have one; the retry runs there after RETRY_DELAY_TIME
                    // milliseconds.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            Logger.e("onErrorResponse: retryCount " + retryCount);
                            // The same request object is queued again, keeping its params and its
                            // raised retryCount.
                            VolleyManager.getInstance().addRequest(CommonRequest.this);
                        }
                    }, RETRY_DELAY_TIME);
                } else
                {
                    if (errorListener != null)
                        errorListener.onErrorResponse(error);
                }
            }
        };
    }

    public static CommonRequest<JSONObject> getJSONObjectRequest(int method, String url, Response.Listener<JSONObject> listener)
    {
        return getJSONObjectRequest(method, url, listener, null);
    }

    public static CommonRequest<JSONObject> getJSONObjectRequest(int method, String url, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener)
    {
        // The anonymous subclass supplies only parseNetworkResponse; params, URL building and
        // retries come from CommonRequest.
        return new CommonRequest<JSONObject>(method, url, listener, errorListener)
        {

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response)
            {
                return getJSONResponse(response);
            }
        };
    }

    public static CommonRequest<JSONObject> getJSONObjectRequest(String url, Response.Listener<JSONObject> listener)
    {
        return getJSONObjectRequest(Request.Method.GET, url, listener);
    }

    public static CommonRequest<JSONObject> getJSONObjectRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
    {
        return getJSONObjectRequest(Request.Method.GET, url, listener, errorListener);
    }

    public static CommonRequest<String> getStringRequest(int method, String url, Response.Listener<String> listener)
    {
        return getStringRequest(method, url, listener, null);
    }

    public static CommonRequest<String> getStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        return new CommonRequest<String>(method, url, listener, errorListener)
        {

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response)
            {
                return getStringResponse(response);
            }
        };
    }

    public static CommonRequest<String> getStringRequest(String url, Response.Listener<String> listener)
    {
        return getStringRequest(Request.Method.GET, url, listener);
    }

    public static CommonRequest<String> getStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
        return getStringRequest(Request.Method.GET, url, listener, errorListener);
    }

    private static final int MAX_RETRY_COUNT = 3;
    /**
     * 5000, because postDelayed takes its delay in milliseconds.
     */
    private static final int RETRY_DELAY_TIME = 5 * 1000;
    private final Response.Listener<T> listener;
    private Response.ErrorListener errorListener;
    private Map<String, String> params;
    /**
     * Package-private, and changed from the error callback that schedules the retry.
     */
    int retryCount;
}
