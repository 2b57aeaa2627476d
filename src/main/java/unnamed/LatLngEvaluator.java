package unnamed;

import android.animation.TypeEvaluator;

import com.google.android.gms.maps.model.LatLng;
import com.peltafen.base.map.LatLngInterpolator;

/**
 * Animator evaluator for a marker's position: straight interpolation that crosses the 180th
 * meridian the short way.
 */
public class LatLngEvaluator implements TypeEvaluator<LatLng> {

    private final LatLngInterpolator interpolator = new LatLngInterpolator.LinearFixedInterpolator();

    @Override
    public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
        return interpolator.interpolate(fraction, startValue, endValue);
    }
}
