/*
 * Holds an ordered list of keyframes for one animated property and builds that list from plain int
 * or float values. The static factories spread the values evenly over fractions 0 to 1 and pass
 * the array to a typed subclass, whose constructor is this one. The constructor caches the first
 * and last keyframes and the interpolator. An evaluator may be set afterwards, and subclasses
 * supply copying.
 */
package com.calldorado.ui.wic.animation;

import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Arrays;

abstract class KeyframeSet {

    int mNumKeyframes;
    Keyframe mFirstKeyframe;
    Keyframe mLastKeyframe;
    Interpolator mInterpolator;
    ArrayList keyframes;
    TypeEvaluator mEvaluator;

    /**
     * Needs at least one keyframe, because an empty array makes get(0) throw. The set's
     * interpolator is taken from the last keyframe.
     */
    public KeyframeSet(Keyframe... keyframes) {
        mNumKeyframes = keyframes.length;

        ArrayList keyframeList = new ArrayList();
        this.keyframes = keyframeList;

        keyframeList.addAll(Arrays.asList(keyframes));

        mFirstKeyframe = (Keyframe) this.keyframes.get(0);
        mLastKeyframe = (Keyframe) this.keyframes.get(mNumKeyframes - 1);
        mInterpolator = mLastKeyframe.getInterpolator();
    }

    public static KeyframeSet ofInt(int... values) {
        int numKeyframes = values.length;
        Keyframe.IntKeyframe keyframes[] = new Keyframe.IntKeyframe[Math.max(numKeyframes, 2)];
        // A single value becomes an end value: the fraction-0 keyframe gets no value, and the
        // value goes at fraction 1. With no values the else branch runs, and values[0] throws.
        if (numKeyframes == 1) {
            keyframes[0] = (Keyframe.IntKeyframe) Keyframe.ofInt(0f);
            keyframes[1] = (Keyframe.IntKeyframe) Keyframe.ofInt(1f, values[0]);
        } else {
            keyframes[0] = (Keyframe.IntKeyframe) Keyframe.ofInt(0f, values[0]);
            for (int i = 1; i < numKeyframes; ++i) {
                // Spacing is even: for values {10, 20, 30}, i=1 gives 1/2 = 0.5 and i=2 gives 2/2
                // = 1.0.
                keyframes[i] = (Keyframe.IntKeyframe) Keyframe.ofInt((float) i / (numKeyframes - 1), values[i]);
            }
        }
        return new IntKeyframeSet(keyframes);
    }

    public static KeyframeSet ofFloat(float... values) {
        int numKeyframes = values.length;
        Keyframe.FloatKeyframe keyframes[] = new Keyframe.FloatKeyframe[Math.max(numKeyframes,2)];
        if (numKeyframes == 1) {
            keyframes[0] = (Keyframe.FloatKeyframe) Keyframe.ofFloat(0f);
            keyframes[1] = (Keyframe.FloatKeyframe) Keyframe.ofFloat(1f, values[0]);
        } else {
            keyframes[0] = (Keyframe.FloatKeyframe) Keyframe.ofFloat(0f, values[0]);
            for (int i = 1; i < numKeyframes; ++i) {
                keyframes[i] = (Keyframe.FloatKeyframe) Keyframe.ofFloat((float) i / (numKeyframes - 1), values[i]);
            }
        }
        return new FloatKeyframeSet(keyframes);
    }

    public void setEvaluator(TypeEvaluator evaluator) {
        mEvaluator = evaluator;
    }

    public abstract KeyframeSet copy();

    @Override
    public String toString() {
        // The result starts with a space, and each value is followed by two spaces.
        String returnVal = " ";
        for (int i = 0; i < mNumKeyframes; ++i) {
            returnVal += ((Keyframe) keyframes.get(i)).getValue() + "  ";
        }
        return returnVal;
    }
}
