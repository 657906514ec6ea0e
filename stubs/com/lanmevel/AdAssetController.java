// Stand-in for the ad SDK's AdAssetController (com.lanmevel); AdBrowser uses only its class literal (its class loader).
package com.lanmevel;

public class AdAssetController
{
}
