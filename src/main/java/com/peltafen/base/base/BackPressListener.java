package com.peltafen.base.base;

/**
 * Callback, listener sự kiện nhấn nút back
 */
public interface BackPressListener {
    /**
     * Người dùng nhấn vào nút (navigation) để trở về
     */
    void onBackPressed();
}
