/*
 * Sends a Volley request whose result is the raw response body as a String, decoded as UTF-8
 * whatever charset the server declares, and passes it to one listener. The caller chooses the
 * method, which is GET in the shorter constructor, along with the URL and a parameter map that
 * Volley reads through getParams.
 */
package com.obdelin.tabandroid.diziizle.response;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class CustomStringRequest extends Request<String> {
    protected static final String TYPE_UTF8_CHARSET = "charset=UTF-8";
    private Response.Listener<String> listener;
    private Map<String, String> params;

    public CustomStringRequest(String url, Map<String, String> params,
                               Response.Listener<String> reponseListener, Response.ErrorListener errorListener) {
        // This constructor always issues GET. Volley turns getParams into a form body only for
        // methods that carry one, such as POST or PUT, so here the map is not sent.
        super(Method.GET, url, errorListener);
        this.listener = reponseListener;
        this.params = params;
    }

    public CustomStringRequest(int method, String url, Map<String, String> params,
                               Response.Listener<String> reponseListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = reponseListener;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // The map is returned as given. A null or empty map gives Volley no form body.
        return params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response parsed;
        try {
            // Force the response body to be decoded as UTF-8
            response.headers.put("Content-Type", TYPE_UTF8_CHARSET.replace("charset=", ":text/html;charset="));
            String str = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            parsed = Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // This runs only if the charset name is unsupported. The ParseError goes to the error
            // listener, and deliverResponse is not called.
            parsed = Response.error(new ParseError(e));
        }

        return parsed;
    }

    @Override
    protected void deliverResponse(String response) {
        // Volley calls this only after a successful parse. The listener must not be null.
        listener.onResponse(response);
    }
}
