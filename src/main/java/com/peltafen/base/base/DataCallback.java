package com.peltafen.base.base;

/**
 * Nhận kết quả tác vụ
 */
public interface DataCallback {
    /**
     * @param data Dữ liệu trả về
     */
    void onDataReceived(Object data);
}
