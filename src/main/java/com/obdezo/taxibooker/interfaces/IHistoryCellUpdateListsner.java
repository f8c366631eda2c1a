/*
 * Receives a HistoryTableCell to update, with a flag for whether to show lines.
 */
package com.obdezo.taxibooker.interfaces;

import com.obdezo.taxibooker.ui.HistoryTableCell;

public interface IHistoryCellUpdateListsner {
    void onUpdate(HistoryTableCell cell, boolean showLines);
}
