// Stand-in for the ad SDK's AdDefines (com.lanmevel); the ad service is not rebuilt. Only the member AdBrowser calls.
package com.lanmevel;

public class AdDefines
{
    public static String decode(String s)
    {
        return s;
    }
}
