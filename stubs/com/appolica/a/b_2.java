// Stand-in for the animation-preset library under com.appolica (not served here): only the preset names the calls use; AnimationHelper plays them with YoYo.
package com.appolica.a;

public class b_2 {

    public enum a_2 {
        SLIDE_UP, SQUEEZE_UP, ZOOM_IN
    }
}
