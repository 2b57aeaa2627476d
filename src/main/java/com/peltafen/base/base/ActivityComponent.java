package com.peltafen.base.base;

/**
 * The dependency component an activity provides to its fragments; BaseActivity provides none.
 */
public interface ActivityComponent {
}
