/*
 * Lets a caller subclass Transition.TransitionListener and override only the callbacks it needs.
 * All five callbacks are empty here and none is abstract, so an anonymous subclass compiles even
 * with no overrides.
 */
package com.ralrono.adapter;

import android.annotation.TargetApi;
import android.os.Build;
import android.transition.Transition;

/**
 * A transition listener that only cares about the end of the transition: every callback does
 * nothing, so a caller overrides just onTransitionEnd.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public abstract class TransitionEndListener implements Transition.TransitionListener {

    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
