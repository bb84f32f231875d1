/*
 * Combines a Volley success listener and error listener; its default error handling logs the error
 * under a tag built from the URL and HTTP method stored on it. setUrl and setMethod only feed that
 * tag, and subclasses supply onResponse.
 */
package net.garleza.android.lib.net;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import net.garleza.android.lib.util.Logger;

public abstract class ResponseListener<T> implements Response.ErrorListener, Response.Listener<T>
{
    @Override
    public void onErrorResponse(VolleyError error)
    {
        Logger.e(getTag(), error);
    }

    public void setMethod(int method)
    {
        this.method = method;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    protected String getTag()
    {
        // Any method outside the listed constants keeps "NONE"; for url "u" and POST the tag is
        // "u[POST]: ".
        String method = "NONE";
        switch (this.method)
        {
            case Request.Method.DEPRECATED_GET_OR_POST:
                method = "DEPRECATED_GET_OR_POST";
                break;
            case Request.Method.GET:
                method = "GET";
                break;
            case Request.Method.POST:
                method = "POST";
                break;
            case Request.Method.PUT:
                method = "PUT";
                break;
            case Request.Method.DELETE:
                method = "DELETE";
                break;
            default:
                break;
        }

        return url + "[" + method + "]: ";
    }

    /**
     * If setMethod is never called, this keeps Java's default 0, which equals Request.Method.GET.
     */
    private int method;
    private String url;
}
