/*
 * An activity where the user enters a booking account number. Pressing Done asks the model for
 * that account's required details and calls the finish handler only when the account comes back
 * active. Pressing Cancel calls the finish handler straight away. Both success and error replies
 * close the progress dialog, and inactive accounts or errors are shown in an alert.
 */
package com.obdezo.taxibooker.bitskillz.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.google.inject.Inject;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.bitskillz.misc.GenericCallback;
import com.obdezo.taxibooker.interfaces.IGetAccountRequiredDetailsResultListener;
import com.obdezo.taxibooker.model.BookingAccount;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.ChildTemplateActivity;
import com.obdezo.taxibooker.ui.CustomDialog;
import com.obdezo.taxibooker.web.service.booking.GetAccountRequiredDetailsResponse;

import java.lang.reflect.Method;

import roboguice.inject.InjectView;

public class AccountDetailsActivity extends ChildTemplateActivity {

    @InjectView(tag = "accountNumberEdit")
    EditText accountNumberEdit;

    @Inject
    TaxiBookerModel taxiBookerModel;

    @Override
    protected void initialiseUsingIntent(Intent intent) {
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_change_account_details;
    }

    @Override
    protected void doOnCreate() {

    }

    @Override
    protected void handleDoneClicked(View view, final Method onFinishHandler, final Activity activityCallback) throws Exception {
        // The finish handler is not called here directly. It is wrapped in a callback that runs
        // only after a successful lookup of an active account.
        retrieveRequiredDetailsForAccount(new GenericCallback(){
            @Override
            public void execute() {
                try {
                    // The reflective call's exceptions are caught and logged here. Cancel's direct
                    // call instead lets them reach the caller.
                    onFinishHandler.invoke(activityCallback);
                } catch (Exception e){
                    Log.e(AccountDetailsActivity.class.getSimpleName(), "Failed to invoke callback.", e);
                }
            }
        });
    }

    @Override
    protected void handleCancelClicked(View view, Method onFinishHandler, Activity activityCallback) throws Exception {
        // Cancel skips the lookup entirely, and any exception from invoke goes to the caller as
        // declared.
        onFinishHandler.invoke(activityCallback);
    }

    public void retrieveRequiredDetailsForAccount(final GenericCallback callback) {
        // Surrounding whitespace is trimmed. An empty or whitespace-only number makes no request,
        // so Done then does nothing and the callback never runs.
        String accountNumber = accountNumberEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(accountNumber)) {
            taxiBookerModel.retrieveRequiredDetailsForAccount(accountNumber, new IGetAccountRequiredDetailsResultListener() {
                @Override
                public void onSuccess(GetAccountRequiredDetailsResponse accountInfo) {
                    // The listener's own onSuccess hides the activity's method of the same name,
                    // so the call is qualified with AccountDetailsActivity.this.
                    AccountDetailsActivity.this.onSuccess(accountInfo);

                    if (!accountInfo.active()) {
                        return;
                    }

                    // The callback is posted to the UI thread, so the finish handler runs there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The callback runs only for an active account.
                            callback.execute();
                        }
                    });
                }

                @Override
                public void onError(String errorMsg) {
                    // Qualified for the same reason as above. Errors never reach the finish
                    // callback.
                    AccountDetailsActivity.this.onError(errorMsg);
                }
            });
        }
    }

    private void onSuccess(GetAccountRequiredDetailsResponse accountInfo) {
        cancelProgressDialogIfShowing();

        // Builds a BookingAccount from the response only to check whether it is active.
        BookingAccount account = new BookingAccount();
        account.updateRequiredData(accountInfo);

        // The error is shown for an inactive account; the listener then skips the finish callback.
        if(!account.active()) {
            showErrorMsg("Inactive Account");
        }
    }

    private void onError(String errorMsg) {
        cancelProgressDialogIfShowing();
        showErrorMsg(errorMsg);
    }

    /**
     * The field is cleared after cancelling so later checks see no dialog.
     */
    private void cancelProgressDialogIfShowing() {
        if (progressDialogIsShowing()) {
            _ProgressDialog.cancel();
            _ProgressDialog = null;
        }
    }

    private void showErrorMsg(String errorMsg) {
        String TitleStr = getString(R.string.account_error);

        CustomDialog.Builder CustomBuilder = new CustomDialog.Builder(currentContext(this));
        // The anonymous Runnable below can capture only a final local, so the builder is aliased
        // into this final variable.
        final CustomDialog.Builder builder = CustomBuilder;

        CustomBuilder
                .setTitle(TitleStr)
                .setOkButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

        CustomBuilder.setMessage(errorMsg);

        Runnable displayAlert = new Runnable() {
            @Override
            public void run() {
                builder.create().show();
            }
        };

        // The alert is built and shown on the UI thread, whichever thread called this method.
        runOnUiThread(displayAlert);
    }

    /**
     * Counts the dialog as showing only when it exists and reports isShowing. A dialog that exists
     * but is hidden is left alone.
     */
    private boolean progressDialogIsShowing() {
        return _ProgressDialog != null && _ProgressDialog.isShowing();
    }
}
