/*
 * Static helpers that each start one view animation on an ImageView and return at once. The fades,
 * the scale and the move keep their end state through setFillAfter. The glow repeats without end
 * until the view's animation is replaced or cleared.
 */
package com.brivetix.connectfour.ui;

import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class Animations {
    public static void fadeIn(ImageView view) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(400);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setFillAfter(true);
        view.startAnimation(alphaAnimation);
    }

    public static void fadeOut(ImageView view) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(400);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setFillAfter(true);
        view.startAnimation(alphaAnimation);
    }

    public static void fadeInOut(ImageView view, int delayFactor) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(175);
        // Staggers views by 75 ms per step: a delayFactor of 3 starts after 225 ms.
        alphaAnimation.setStartOffset(delayFactor * 75);
        // One reversed repeat fades in over 175 ms and back out over 175 ms. fillAfter then leaves
        // the view at alpha 0.
        alphaAnimation.setRepeatCount(1);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setFillAfter(true);
        view.startAnimation(alphaAnimation);
    }

    public static void glow(ImageView view, int duration) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        // There is no fillAfter here, so starting another animation on the view ends the pulse.
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(alphaAnimation);
    }

    public static void scaleX(ImageView view, float fromX, float toX) {
        // The pivot defaults to the view's left edge, so the width grows or shrinks from the left
        // while the height stays at scale 1.
        ScaleAnimation scaleAnimation = new ScaleAnimation(fromX, toX, 1, 1);
        scaleAnimation.setInterpolator(new FastOutSlowInInterpolator());
        scaleAnimation.setDuration(500);
        scaleAnimation.setFillAfter(true);
        view.startAnimation(scaleAnimation);
    }

    public static void moveY(ImageView view, int x, int toY) {
        // Horizontal offset stays at x; vertical moves from 0 to toY.
        TranslateAnimation translateAnimation = new TranslateAnimation(x, x, 0, toY);
        // Offsets are in pixels relative to the view's laid-out position. The bounce interpolator
        // makes the view rebound several times before it settles at toY over 650 ms.
        translateAnimation.setInterpolator(new BounceInterpolator());
        translateAnimation.setDuration(650);
        translateAnimation.setFillAfter(true);
        view.startAnimation(translateAnimation);
    }
}
