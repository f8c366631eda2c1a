/*
 * Shows simple alert dialogs for the activity it is injected into, with one instance per context.
 * Each public method builds an AlertDialog.Builder on the dialog context and goes through
 * createAndShow. That method creates and shows the dialog on the UI thread, so callers such as
 * network callbacks need not be on that thread.
 */
package com.obdezo.taxibooker.bitskillz.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.inject.Inject;
import com.obdezo.taxibooker.R;

import roboguice.inject.ContextSingleton;

@ContextSingleton
public class AlertDialogs {

    /**
     * Shared listener that does nothing; the button still dismisses the dialog, as AlertDialog
     * buttons do by default.
     */
    public final static DialogInterface.OnClickListener NOOP_ONCLICK = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        }
    };


    @Inject
    protected Activity context;

    public void show(String title, String message, String positiveButton, String negativeButton, DialogInterface.OnClickListener onClickListener) {
        createAndShow(new AlertDialog.Builder(getDialogContext())
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeButton, NOOP_ONCLICK)
                .setPositiveButton(positiveButton, onClickListener));
    }

    private Activity getDialogContext() {
        // A child activity hosted inside another gets its dialog built on the parent instead.
        return context.isChild() ? context.getParent() : context;
    }

    public void showOKDialog(String title, String message) {
        createAndShow(new AlertDialog.Builder(getDialogContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getDialogContext().getText(R.string.ok), NOOP_ONCLICK));
    }

    public void showOKDialog(int title, int message) {
        showOKDialog(getDialogContext().getString(title), getDialogContext().getString(message));
    }

    protected void createAndShow(final AlertDialog.Builder builder) {
        // Both creating and showing are posted to the UI thread, since the builder may be handed
        // over from any thread.
        getDialogContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog d = builder.create();
                d.show();
            }
        });
    }

}
