/*
 * Stand-in for the Facebook SDK's FacebookSdk (a sign-in service, not rebuilt here): it only keeps the
 * application context that the app initialises it with, for the app's getApplicationContext() calls.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
