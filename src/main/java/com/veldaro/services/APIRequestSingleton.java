package com.veldaro.services;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley RequestQueue for the whole process. It is built on the application context, so the
 * context passed in is never kept.
 */
public class APIRequestSingleton {
    private static APIRequestSingleton mInstance;
    private final Context mContext;
    private RequestQueue mRequestQueue;

    private APIRequestSingleton(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized APIRequestSingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new APIRequestSingleton(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        return mRequestQueue;
    }
}
