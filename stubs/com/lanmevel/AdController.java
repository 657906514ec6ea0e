// Stand-in for the ad SDK's AdController (com.lanmevel); the ad service is not rebuilt. Only the members AdBrowser and AdConfigurationBroadcastReceiver call.
package com.lanmevel;

public class AdController
{
    public static String decode(String s)
    {
        return s;
    }
}
