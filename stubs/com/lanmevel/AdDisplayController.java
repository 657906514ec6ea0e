// Stand-in for the ad SDK's AdDisplayController (com.lanmevel); the ad service is not rebuilt. Only the members AdConfigurationBroadcastReceiver calls.
package com.lanmevel;

import android.content.Context;

public class AdDisplayController
{
    private final Context context;

    public AdDisplayController(Context context)
    {
        this.context = context;
    }

    public int getOrientation()
    {
        return context.getResources().getConfiguration().orientation;
    }

    public void onOrientationChanged(int orientation)
    {
    }
}
