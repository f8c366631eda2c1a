/*
 * Callback that takes no argument and returns nothing, for code that only needs to be told to act.
 */
package com.obdezo.taxibooker.bitskillz.misc;

public interface GenericCallback {
    void execute();
}
