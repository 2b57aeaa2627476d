/*
 * Abstract, chainable API for animating a view's translation, rotation, scale and alpha. of()
 * hands out one cached instance per view and picks the implementation by platform level. The
 * concrete subclasses do the actual animating.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.WeakHashMap;

public abstract class ViewPropertyAnimation {

    /**
     * Weak keys let an entry disappear once its view is no longer reachable elsewhere, so the
     * cache does not keep views alive.
     */
    private static final WeakHashMap<View, ViewPropertyAnimation> instances = 
            new WeakHashMap<View, ViewPropertyAnimation>(0); 

    public static ViewPropertyAnimation of(View view) {
    	
        // Repeated calls for the same view return the same object, so settings made through one
        // call are seen by the next.
        ViewPropertyAnimation instance = instances.get(view);
        
        if (instance == null) {
            // Build.VERSION.SDK is a string, so it is parsed here. Level 14 and above gets the
            // Api14 class, 11 to 13 the Honeycomb class, and anything lower the base class.
            int sdk = Integer.valueOf(Build.VERSION.SDK);
            
            if (sdk >= 14){
            	
                instance = new ViewPropertyAnimatorCompatApi14(view);
                
            } else if (sdk >= 11){
            	
                instance = new ViewPropertyAnimatorCompatHoneycomb(view);
                
            } else {
                instance = new ViewPropertyAnimatorCompatBase(view);
            }
            
            instances.put(view, instance);
        }
        return instance;
    }
    
    /**
     * Setters return the animation so calls chain, for example
     * of(v).setAlpha(0f).setDuration(300).start().
     */
    public abstract ViewPropertyAnimation setTranslationX(float value);
    public abstract ViewPropertyAnimation setTranslationY(float value);
    public abstract ViewPropertyAnimation setTranslationZ(float value);
    public abstract ViewPropertyAnimation setAlpha(float value);
    public abstract ViewPropertyAnimation setAlphaBy(float value);
    public abstract void start();
    /**
     * These read back the values given to setDuration and setStartDelay.
     */
    public abstract long getDuration();
    public abstract long getStartDelay();
    public abstract ViewPropertyAnimation setRotation(float value);
    public abstract ViewPropertyAnimation setRotationX(float value);
    public abstract ViewPropertyAnimation setRotationY(float value);
    public abstract ViewPropertyAnimation setScaleX(float value);
    public abstract ViewPropertyAnimation setScaleY(float value);
    public abstract ViewPropertyAnimation setScaleXBy(float value);
    public abstract ViewPropertyAnimation setScaleYBy(float value);
    public abstract ViewPropertyAnimation setTranslationXBy(float value);
    public abstract ViewPropertyAnimation setTranslationYBy(float value);
    public abstract ViewPropertyAnimation setTranslationZBy(float value);
    public abstract ViewPropertyAnimation setDuration(long duration);
    public abstract ViewPropertyAnimation setInterpolator(Interpolator value);
    public abstract  ViewPropertyAnimation setListener(PropertyAnimation.Listener listener);
    public abstract ViewPropertyAnimation setStartDelay(long value);
    public abstract void cancel();
    public abstract ViewPropertyAnimation setRotationBy(float value);
    public abstract ViewPropertyAnimation setY(float value);
    public abstract ViewPropertyAnimation setXBy(float value);
    public abstract ViewPropertyAnimation setYBy(float value);
    public abstract ViewPropertyAnimation setRotationXBy(float value);

}
