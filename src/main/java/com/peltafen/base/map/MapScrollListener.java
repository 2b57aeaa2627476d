/*
 * Callbacks that MapGestureListener invokes on map scroll moves and fling releases.
 */
package com.peltafen.base.map;

public interface MapScrollListener {

    boolean onScroll();

    boolean onFling();
}
