package com.peltafen.base.base;

/**
 * Passed to a screen when it is left.
 */
public class ExitEvent {
}
