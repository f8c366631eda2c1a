/*
 * No-argument callback for a ranks result, carrying no data.
 */
package com.obdezo.taxibooker.interfaces;

public interface IRanksResult {
    void onRanksChange();
}
