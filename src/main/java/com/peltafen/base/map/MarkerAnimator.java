/*
 * Moves a Marker from its current position to a target over 3000 ms with ease-in, ease-out timing,
 * leaving the path between the two points to a LatLngInterpolator. The three methods differ only
 * in what drives the frames. One uses a Handler loop that re-posts itself, one a ValueAnimator
 * whose fraction is fed to the interpolator, and one an ObjectAnimator that writes the marker's
 * position property through a TypeEvaluator.
 */
package com.peltafen.base.map;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Property;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MarkerAnimator {

    /**
     * Mục đích: Tạo animation cho marker.
     */

    // Marker AnimateWithHandler
    public static void animateMarkerWithHandler(final Marker marker, final LatLng toPosition, final LatLngInterpolator latLngInterpolator) {
        final LatLng startPosition = marker.getPosition();
        // new Handler() binds to the calling thread's looper, so this must be called from a thread
        // that has one, normally the main thread.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final Interpolator timeInterpolator = new AccelerateDecelerateInterpolator();
        final float durationInMs = 3000;

        handler.post(new Runnable() {
            long elapsed;
            float t;
            float v;

            @Override
            public void run() {
                // Calculate progress using interpolator
                elapsed = SystemClock.uptimeMillis() - start;
                // t is linear time progress and v the eased fraction: at 1500 ms, t is 0.5 and
                // AccelerateDecelerateInterpolator gives v 0.5, while at 750 ms, t is 0.25 and v
                // is about 0.15.
                t = elapsed / durationInMs;
                v = timeInterpolator.getInterpolation(t);
                marker.setPosition(latLngInterpolator.interpolate(v, startPosition, toPosition));
                // Repeat till progress is complete.
                if (t < 1) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * Moves the position of a {@link Marker} to the
     * specified target position using the given interpolator.
     *
     * @param marker    The marker to move.
     * @param toPostion The target position of the marker.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void animateMarkerWithValueAnimator(final Marker marker, final LatLng toPostion, final LatLngInterpolator latLngInterpolator) {
        final LatLng startPosition = marker.getPosition();
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @SuppressLint("NewApi")
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // getAnimatedFraction already has ValueAnimator's default accelerate-decelerate
                // interpolator applied, giving the same easing as the Handler version.
                float v = animation.getAnimatedFraction();
                LatLng newPosition = latLngInterpolator.interpolate(v, startPosition, toPostion);
                marker.setPosition(newPosition);
            }
        });
        valueAnimator.setFloatValues(0, 1); // Ignored.
        valueAnimator.setDuration(3000);
        valueAnimator.start();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void animateMarkerWithObjectAnimator(final Marker marker, final LatLng finalPosition,
                                                       final LatLngInterpolator latLngInterpolator) {
        TypeEvaluator<LatLng> typeEvaluator = new TypeEvaluator<LatLng>() {
            @Override
            public LatLng evaluate(float fraction, LatLng startValue,
                                   LatLng endValue) {
                return latLngInterpolator.interpolate(fraction, startValue, endValue);
            }
        };
        // Property.of looks up getPosition and setPosition on Marker by name; with only
        // finalPosition given, the animator reads the marker's current position as the start
        // value.
        Property<Marker, LatLng> property = Property.of(Marker.class, LatLng.class, "position");
        ObjectAnimator animator = ObjectAnimator.ofObject(marker, property, typeEvaluator, finalPosition);
        animator.setDuration(3000);
        animator.start();
    }

}
