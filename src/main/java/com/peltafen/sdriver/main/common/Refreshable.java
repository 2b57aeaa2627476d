/*
 * Callback with a single no-argument refresh hook.
 */
package com.peltafen.sdriver.main.common;

public interface Refreshable {

    void onRefresh();
}
