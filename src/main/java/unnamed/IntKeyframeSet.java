/*
 * Computes an int animation value for a fraction from the IntKeyframes held by KeyframeSet;
 * getValue boxes the result of evaluateInt. With exactly two keyframes it caches the endpoints on
 * the first call and uses the set's interpolator. Otherwise it finds the pair of keyframes around
 * the fraction and applies the later keyframe's interpolator. It then either interpolates
 * linearly, truncating to int, or hands the interval fraction and both values to the evaluator.
 */
package unnamed;

import android.view.animation.Interpolator;

import java.util.ArrayList;

class IntKeyframeSet extends KeyframeSet {
    private int startValue;
    private int delta;
    /**
     * Cleared on the first two-keyframe evaluation, after which startValue, endValue and delta are
     * reused without being recomputed.
     */
    private boolean needsInit = true;
    private int endValue;

    public IntKeyframeSet(Keyframe.IntKeyframe... keyframes) {
        super(keyframes);
    }

    @Override
    public Object getValue(float fraction) {
        return evaluateInt(fraction);
    }

    @Override
    public IntKeyframeSet clone() {
        ArrayList<Keyframe> keyframes = this.keyframes;
        int numKeyframes = keyframes.size();
        Keyframe.IntKeyframe[] newKeyframes = new Keyframe.IntKeyframe[numKeyframes];
        for (int i = 0; i < numKeyframes; ++i) {
            // Each keyframe is cloned, so the copy shares no keyframe objects; the cached fields
            // are not copied, so the copy starts with needsInit true.
            newKeyframes[i] = (Keyframe.IntKeyframe) keyframes.get(i).clone();
        }
        return new IntKeyframeSet(newKeyframes);
    }

    public int evaluateInt(float fraction) {
        if (numKeyframes == 2) {
            // two keyframes: cache endpoints once and interpolate directly
            if (needsInit) {
                needsInit = false;
                startValue = ((Keyframe.IntKeyframe) keyframes.get(0)).getIntValue();
                endValue = ((Keyframe.IntKeyframe) keyframes.get(1)).getIntValue();
                delta = endValue - startValue;
            }
            if (this.interpolator != null) {
                fraction = this.interpolator.getInterpolation(fraction);
            }
            if (evaluator == null) {
                // With start 10, end 30 (delta 20) and fraction 0.25 this gives 10 + (int) 5.0 =
                // 15; the cast truncates toward zero.
                return startValue + (int) (fraction * delta);
            } else {
                return ((Number) evaluator.evaluate(fraction, startValue, endValue)).intValue();
            }
        }
        if (fraction <= 0f) {
            // Fractions at or below zero extrapolate along the first segment: with keyframes at 0
            // and 0.5 holding 0 and 100, fraction -0.5 gives interval -1 and result -100.
            Keyframe.IntKeyframe prevKeyframe = (Keyframe.IntKeyframe) keyframes.get(0);
            Keyframe.IntKeyframe nextKeyframe = (Keyframe.IntKeyframe) keyframes.get(1);
            int prevValue = prevKeyframe.getIntValue();
            int nextValue = nextKeyframe.getIntValue();
            float prevFraction = prevKeyframe.getFraction();
            float nextFraction = nextKeyframe.getFraction();
            Interpolator interpolator = nextKeyframe.getInterpolator();
            if (interpolator != null) {
                fraction = interpolator.getInterpolation(fraction);
            }
            float intervalFraction = (fraction - prevFraction) / (nextFraction - prevFraction);
            if (evaluator == null) {
                return prevValue + (int) (intervalFraction * (nextValue - prevValue));
            } else {
                return ((Number) evaluator.evaluate(intervalFraction, prevValue, nextValue)).intValue();
            }
        } else if (fraction >= 1f) {
            // Fractions at or above one extrapolate along the last segment, between the final two
            // keyframes.
            Keyframe.IntKeyframe prevKeyframe = (Keyframe.IntKeyframe) keyframes.get(numKeyframes - 2);
            Keyframe.IntKeyframe nextKeyframe = (Keyframe.IntKeyframe) keyframes.get(numKeyframes - 1);
            int prevValue = prevKeyframe.getIntValue();
            int nextValue = nextKeyframe.getIntValue();
            float prevFraction = prevKeyframe.getFraction();
            float nextFraction = nextKeyframe.getFraction();
            Interpolator interpolator = nextKeyframe.getInterpolator();
            if (interpolator != null) {
                fraction = interpolator.getInterpolation(fraction);
            }
            float intervalFraction = (fraction - prevFraction) / (nextFraction - prevFraction);
            if (evaluator == null) {
                return prevValue + (int) (intervalFraction * (nextValue - prevValue));
            } else {
                return ((Number) evaluator.evaluate(intervalFraction, prevValue, nextValue)).intValue();
            }
        }
        Keyframe.IntKeyframe prevKeyframe = (Keyframe.IntKeyframe) keyframes.get(0);
        // Stops at the first keyframe whose fraction exceeds the input. The interpolator is
        // applied to the overall fraction before it is mapped into the segment. With keyframes 0,
        // 0.5 and 1 holding 0, 100 and 300, fraction 0.75 gives interval 0.5 and result 200.
        for (int i = 1; i < numKeyframes; ++i) {
            Keyframe.IntKeyframe nextKeyframe = (Keyframe.IntKeyframe) keyframes.get(i);
            if (fraction < nextKeyframe.getFraction()) {
                Interpolator interpolator = nextKeyframe.getInterpolator();
                if (interpolator != null) {
                    fraction = interpolator.getInterpolation(fraction);
                }
                float intervalFraction = (fraction - prevKeyframe.getFraction()) /
                        (nextKeyframe.getFraction() - prevKeyframe.getFraction());
                int prevValue = prevKeyframe.getIntValue();
                int nextValue = nextKeyframe.getIntValue();
                if (evaluator == null) {
                    return prevValue + (int) (intervalFraction * (nextValue - prevValue));
                } else {
                    return ((Number) evaluator.evaluate(intervalFraction, prevValue, nextValue)).intValue();
                }
            }
            prevKeyframe = nextKeyframe;
        }
        // Reached only when no keyframe's fraction exceeds the input, so the last keyframe's value
        // is returned as is.
        return ((Number) keyframes.get(numKeyframes - 1).getValue()).intValue();
    }


}
