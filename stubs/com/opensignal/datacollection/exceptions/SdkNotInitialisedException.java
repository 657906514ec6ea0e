// Stand-in for the data-collection SDK's exception; the SDK is not served here.
package com.opensignal.datacollection.exceptions;

public class SdkNotInitialisedException extends Exception {

    public SdkNotInitialisedException(String message) {
        super(message);
    }
}
