// Stand-in for the ad SDK's AdEncryption (com.lanmevel); the ad service is not rebuilt. Only the member AdBrowser calls.
package com.lanmevel;

public class AdEncryption
{
    public static String decode(String s)
    {
        return s;
    }
}
