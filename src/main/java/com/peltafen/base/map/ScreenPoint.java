package com.peltafen.base.map;

/**
 * A pixel position on screen, with public mutable fields.
 */
public class ScreenPoint {

    /**
     * Mục đích: Điểm trên màn hình /
     */

    public int pixelX;
    public int pixelY;

    public ScreenPoint(int x, int y) {
        super();
        this.pixelX = x;
        this.pixelY = y;
    }

}
