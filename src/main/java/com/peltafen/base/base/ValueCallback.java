package com.peltafen.base.base;

/**
 * Callback sự kiện lựa chọn ở 1 đối tượng nào đó
 */
public interface ValueCallback {

    /**
     * Đối tượng và thứ tự lựa chọn sau khi click vào đối tượng
     * @param position Thứ tự option nào được chọn
     * @param data Đối tượng tương ứng với thứ tự
     * @param <T> Kiểu đối tượng
     */
    <T> void onValueChanged(int position, T data);
}
