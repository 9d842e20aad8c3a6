/*
 * Application subclass that stores itself in a static field for getInstance and starts the
 * Facebook SDK at launch. It lazily creates one Volley RequestQueue, shared by every request
 * passed to addToRequestQueue.
 */
package com.pelnetec.zurong.rummyroyal.Utility;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;

public class MyApplication extends Application
{
    private static MyApplication mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate()
    {
        super.onCreate();
        mInstance = this;
        FacebookSdk.sdkInitialize(this);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized MyApplication getInstance()
    {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag)
    {
        if (mRequestQueue == null)
        {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        // The caller's tag is set on each request before it joins the queue.
        request.setTag(tag);
        mRequestQueue.add(request);
    }
}
