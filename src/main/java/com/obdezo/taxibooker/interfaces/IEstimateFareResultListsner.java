/*
 * No-argument callback signalling that a fare estimate has finished.
 */
package com.obdezo.taxibooker.interfaces;

public interface IEstimateFareResultListsner {
    void onDone();
}
