/*
 * No-argument ranks change callback; no data is passed with it.
 */
package com.obdezo.taxibooker.interfaces;

public interface IRanksChangedListener {
    void onChange();
}
