// Stand-in for the animation-preset library Flubber (com.appolica, not served here): only the preset names the calls use; AnimationHelper plays them with YoYo.
package com.appolica.flubber;

public class Flubber {

    public enum AnimationPreset {
        SLIDE_UP, SQUEEZE_UP, ZOOM_IN
    }
}
