/*
 * Receives an EstimateFareButton together with a RemoteTaskState when the cell updates.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.model.RemoteTaskState;
import com.obdezo.taxibooker.ui.EstimateFareButton;

public interface IEstimateFareCellUpdateListsner {
    void onUpdate(EstimateFareButton obj, RemoteTaskState state);
}
