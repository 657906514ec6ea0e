package com.DaldaNex.V.X.your_Facebook.Utility.Animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;

import com.appolica.flubber.Flubber;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

/** The app's view animations, played with YoYo's techniques. */
public class AnimationHelper {

    private final Context context;

    public AnimationHelper(Context context) {
        this.context = context;
    }

    /** Shows the view and plays the technique on it. */
    public void animate(View view, Techniques technique, int ms) {
        view.setVisibility(View.VISIBLE);
        YoYo.with(technique).duration(ms).playOn(view);
    }

    /** Shows the view, plays the technique, then gives the view the visibility. */
    public void animate(final View view, Techniques technique, int ms, final int visibility) {
        view.setVisibility(View.VISIBLE);
        YoYo.with(technique).duration(ms).onEnd(animator -> view.setVisibility(visibility)).playOn(view);
    }

    /** Plays a preset of the animation library with the YoYo technique that does the same. */
    public void playPreset(View view, Flubber.AnimationPreset preset, int ms) {
        switch (preset) {
            case SLIDE_UP:
                animate(view, Techniques.SlideInUp, ms);
                break;
            case SQUEEZE_UP:
                animate(view, Techniques.BounceInUp, ms);
                break;
            case ZOOM_IN:
                animate(view, Techniques.ZoomIn, ms);
                break;
        }
    }

    /** Fades the first view in to the given alpha and the second out, then gives the second the visibility. */
    public void crossFade(View in, final View out, int ms, int inAlpha, final int outVisibility) {
        in.setVisibility(View.VISIBLE);
        in.animate().alpha(inAlpha).setDuration(ms).setListener(null);
        out.animate().alpha(0f).setDuration(ms).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                out.setVisibility(outVisibility);
                out.setAlpha(1f);
            }
        });
    }

    /** Shows the view with a circular reveal from the anchor's point (1 start, 2 centre, 3 end, across and down). */
    public void revealIn(View view, View anchor, int ms, int x, int y) {
        view.setVisibility(View.VISIBLE);
        Animator reveal = reveal(view, anchor, x, y, true);
        if (reveal != null) {
            reveal.setDuration(ms);
            reveal.start();
        }
    }

    /** Hides the view with a circular reveal closing on the anchor's point. */
    public void revealOut(final View view, View anchor, int ms, int x, int y) {
        Animator reveal = reveal(view, anchor, x, y, false);
        if (reveal == null) {
            view.setVisibility(View.INVISIBLE);
            return;
        }
        reveal.setDuration(ms);
        reveal.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.INVISIBLE);
            }
        });
        reveal.start();
    }

    private Animator reveal(View view, View anchor, int x, int y, boolean in) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !view.isAttachedToWindow()) {
            return null;
        }
        int cx = anchor.getLeft() + point(anchor.getWidth(), x) - view.getLeft();
        int cy = anchor.getTop() + point(anchor.getHeight(), y) - view.getTop();
        float radius = (float) Math.hypot(Math.max(cx, view.getWidth() - cx), Math.max(cy, view.getHeight() - cy));
        return ViewAnimationUtils.createCircularReveal(view, cx, cy, in ? 0 : radius, in ? radius : 0);
    }

    private int point(int size, int position) {
        return position <= 1 ? 0 : position == 2 ? size / 2 : size;
    }

    /** Animates the view's height from one value to another. */
    public void animateHeight(int from, int to, int ms, final View view) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(ms);
        animator.addUpdateListener(animation -> {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = (Integer) animation.getAnimatedValue();
            view.setLayoutParams(params);
        });
        animator.start();
    }
}
