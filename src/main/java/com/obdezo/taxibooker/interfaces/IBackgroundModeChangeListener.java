/*
 * Single-method callback fired, with no arguments, when the app enters background mode.
 */
package com.obdezo.taxibooker.interfaces;

public interface IBackgroundModeChangeListener {
    void onEnterBackgroundMode();
}
