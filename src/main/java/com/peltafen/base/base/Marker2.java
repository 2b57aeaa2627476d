package com.peltafen.base.base;

/**
 * Interface đánh dấu
 */
public interface Marker2 {
}
