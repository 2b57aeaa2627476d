package com.peltafen.sdriver.main.common;

/**
 * ViewOnMap ignores the identifier and passes only the value to its plugin button.
 */
public interface StateChangeListener {

    /**
     * Thông báo trạng thái plugin thay đổi
     *
     * @param identifier mã thông báo
     * @param value      trạng thái mới
     */
    void onPluginStateChanged(int identifier, int value);
}
