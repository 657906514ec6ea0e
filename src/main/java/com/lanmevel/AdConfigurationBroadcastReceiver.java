/*
 * Listens for the broadcast action named by AdController.decode and tells the display controller
 * about orientation changes. It calls onOrientationChanged only when the orientation it reads
 * differs from the last one seen. The first comparison is against the orientation read at
 * construction, so repeated broadcasts without a change do nothing.
 */
package com.lanmevel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdConfigurationBroadcastReceiver extends BroadcastReceiver
{

    public AdConfigurationBroadcastReceiver(AdDisplayController addisplaycontroller)
    {
        displayController = addisplaycontroller;
        lastOrientation = displayController.getOrientation();
    }

    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals(AdController.decode("")))
        {
            int i = displayController.getOrientation();
            if (i != lastOrientation)
            {
                lastOrientation = i;
                displayController.onOrientationChanged(lastOrientation);
            }
        }
    }

    private AdDisplayController displayController;
    private int lastOrientation;
}
