/*
 * Evaluates a float animation value at a fraction from the ca0.a keyframes held in the da0 base.
 * When a_4 is 2, valueAt caches both values on the first call and blends them, using the
 * interpolator d and the optional evaluator f. Otherwise it picks the pair of keyframes around the
 * fraction, applies the later keyframe's interpolator, computes the position inside that pair and
 * blends with f or MathHelper.lerp. b() returns the same value boxed.
 */
package unnamed;

import android.view.animation.Interpolator;

import java.util.ArrayList;

class FloatFrameSet extends da0 {
    private float startValue;
    private float endValue;
    private float delta;
    private boolean firstRun = true;

    public FloatFrameSet(ca0.a... keyframes) {
        super(keyframes);
    }

    @Override
    public Object b(float fraction) {
        return valueAt(fraction);
    }

    @Override
    public FloatFrameSet clone() {
        ArrayList<ca0> keyframes = e;
        int numKeyframes = keyframes.size();
        ca0.a[] newKeyframes = new ca0.a[numKeyframes];
        for (int i = 0; i < numKeyframes; ++i) {
            newKeyframes[i] = (ca0.a) keyframes.get(i).clone();
        }
        // Only the cloned keyframes reach the new set's constructor, and the copy's firstRun
        // starts true, so it rebuilds its cache.
        FloatFrameSet newSet = new FloatFrameSet(newKeyframes);
        return newSet;
    }

    public float valueAt(float fraction) {
        if (a_4 == 2) {
            // The two values and delta are read only once, so later changes to those keyframes do
            // not reach this path; e.g. values 0 and 10 with no interpolator or evaluator give 2.5
            // at fraction 0.25.
            if (firstRun) {
                firstRun = false;
                startValue = ((ca0.a) e.get(0)).q();
                endValue = ((ca0.a) e.get(1)).q();
                delta = endValue - startValue;
            }
            Interpolator interpolator = d;
            if (interpolator != null) {
                fraction = interpolator.getInterpolation(fraction);
            }
            ia0 evaluator = f;
            if (evaluator == null) {
                return startValue + fraction * delta;
            } else {
                return ((Number) evaluator.evaluate(fraction, startValue, endValue)).floatValue();
            }
        }
        // At or below 0 the first pair is stretched: keyframe fractions 0 and 0.5 with a fraction
        // of -0.1 give an intervalFraction of -0.2.
        if (fraction <= 0f) {
            ca0.a prevKeyframe = (ca0.a) e.get(0);
            ca0.a nextKeyframe = (ca0.a) e.get(1);
            float prevValue = prevKeyframe.q();
            float nextValue = nextKeyframe.q();
            float prevFraction = prevKeyframe.b();
            float nextFraction = nextKeyframe.b();
            Interpolator interpolator = nextKeyframe.c();
            if (interpolator != null) {
                fraction = interpolator.getInterpolation(fraction);
            }
            float intervalFraction = (fraction - prevFraction) / (nextFraction - prevFraction);
            ia0 evaluator = f;
            return evaluator == null ? MathHelper.lerp(nextValue, prevValue, intervalFraction, prevValue) : 
                    ((Number)evaluator.evaluate(intervalFraction, prevValue, nextValue)).floatValue();
        }
        else if (fraction >= 1f) {
            // At or above 1 the last two keyframes are used in the same way.
            ca0.a prevKeyframe = (ca0.a) e.get(a_4 - 2);
            ca0.a nextKeyframe = (ca0.a) e.get(a_4 - 1);
            float prevValue = prevKeyframe.q();
            float nextValue = nextKeyframe.q();
            float prevFraction = prevKeyframe.b();
            float nextFraction = nextKeyframe.b();
            Interpolator interpolator = nextKeyframe.c();
            if (interpolator != null) {
                fraction = interpolator.getInterpolation(fraction);
            }
            float intervalFraction = (fraction - prevFraction) / (nextFraction - prevFraction);
            ia0 evaluator = f;
            return evaluator == null ? MathHelper.lerp(nextValue, prevValue, intervalFraction, prevValue) : 
                    ((Number)evaluator.evaluate(intervalFraction, prevValue, nextValue)).floatValue();
        }

        ca0.a prevKeyframe = (ca0.a) e.get(0);
        // Finds the first keyframe whose fraction exceeds the input and blends it with its
        // predecessor; the interpolator is applied to the overall fraction before it is mapped
        // into the pair.
        for (int i = 1; i < a_4; ++i) {
            ca0.a nextKeyframe = (ca0.a) e.get(i);
            if (fraction < nextKeyframe.b()) {
                Interpolator interpolator = nextKeyframe.c();
                if (interpolator != null) {
                    fraction = interpolator.getInterpolation(fraction);
                }
                float intervalFraction = (fraction - prevKeyframe.b()) / (nextKeyframe.b() - prevKeyframe.b());
                float prevValue = prevKeyframe.q();
                float nextValue = nextKeyframe.q();
                ia0 evaluator = f;
                return evaluator == null ? MathHelper.lerp(nextValue, prevValue, intervalFraction, prevValue) : 
                        ((Number)evaluator.evaluate(intervalFraction, prevValue, nextValue)).floatValue();
            }
            prevKeyframe = nextKeyframe;
        }
        // Reached when the fraction is not below any later keyframe's fraction; e() of the last
        // keyframe is returned as a float.
        return ((Number)e.get(a_4 - 1).e()).floatValue();
    }
}
