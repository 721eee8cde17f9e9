/*
 * A Volley request that carries a caller-supplied parameter map and header map and turns the raw
 * response body into a JSONObject. Volley calls parseNetworkResponse on a worker thread. A body
 * that cannot be decoded or parsed becomes a ParseError for the error listener, and a parsed
 * object reaches mListener through deliverResponse.
 */
package com.veldaro.services;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the parameters as a form body (Volley uses them for POST and PUT) and reads the response
 * as a JSON object. Unlike Volley's JsonObjectRequest, getParams is honoured.
 */
public class CustomJsonRequest extends Request<JSONObject> {
    private final Response.Listener<JSONObject> mListener;
    private final Map<String, String> mParams;
    private final Map<String, String> mHeaders;

    public CustomJsonRequest(int method, String url, Map<String, String> params, Map<String, String> headers,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        mParams = params;
        mHeaders = headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // A null or empty map leaves the request with no body.
        return mParams;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null header map becomes an empty one, so Volley always receives a map.
        return mHeaders != null ? mHeaders : new HashMap<String, String>();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Takes the charset from the response's Content-Type header, and uses UTF-8 when the
            // header names none.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // parseCacheHeaders turns the HTTP cache headers into the entry Volley's cache stores
            // for this response.
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }
}
