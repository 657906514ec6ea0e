// Stand-in for the animation library's preset holder (its class b_2); the library is not served here.
package com.appolica.a;

public class b_2 {

    /** The animation presets the app names; AnimationHelper plays them. */
    public enum a_2 {
        SLIDE_UP, SQUEEZE_UP, ZOOM_IN
    }
}
