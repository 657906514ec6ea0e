// Stand-in for the data-collection SDK's entry class (g_2); the SDK is not served here and collects nothing.
package com.opensignal.datacollection;

import android.content.Context;

import com.opensignal.datacollection.exceptions.SdkNotInitialisedException;

public class g_2 {

    private static final String STORE = "datacollection_sdk";

    /** Starts data collection: the SDK's state is kept in its own store. */
    public static void a(Context context) throws SdkNotInitialisedException {
        setCollecting(context, true);
    }

    /** Stops data collection. */
    public static void b(Context context) throws SdkNotInitialisedException {
        setCollecting(context, false);
    }

    public static boolean isCollecting(Context context) {
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE).getBoolean("collecting", false);
    }

    private static void setCollecting(Context context, boolean on) throws SdkNotInitialisedException {
        if (context == null) {
            throw new SdkNotInitialisedException("no context");
        }
        context.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit().putBoolean("collecting", on).apply();
    }
}
