// Stand-in for Flubber (com.appolica:flubber), which no registry here serves: only its preset names; AnimationHelper plays them with YoYo.
package com.appolica.flubber;

public class Flubber {

    public enum AnimationPreset {
        SLIDE_UP, SQUEEZE_UP, ZOOM_IN
    }
}
