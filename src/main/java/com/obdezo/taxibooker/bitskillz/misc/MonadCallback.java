/*
 * Callback that receives one value of type T and returns nothing.
 */
package com.obdezo.taxibooker.bitskillz.misc;

public interface MonadCallback<T> {
    void execute(T val);
}
