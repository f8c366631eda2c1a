/*
 * Shows a stored payment card in masked form, with the number behind four asterisks and the expiry
 * month, expiry year and card type, and offers edit and delete actions. The finish handler is
 * found by name on the callback activity that the activity group records for this screen; it is
 * invoked with no arguments on back and after a delete reply. Edit opens
 * EditCreditCardDetailsActivity as a child and names editCreditCardDetailsFinished as its handler.
 * The card it returns replaces the shown details, and onResume redraws the cells from them.
 */
package com.obdezo.taxibooker.activities.loggedin.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.interfaces.IChangeRegisteredCreditCardResult;
import com.obdezo.taxibooker.model.ActivityTabType;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.AccessaryType;
import com.obdezo.taxibooker.ui.ActivityEx;
import com.obdezo.taxibooker.ui.ButtonEx;
import com.obdezo.taxibooker.ui.TwoColsTableCell;
import com.obdezo.taxibooker.web.service.payment.TruncatedCreditCardDetails;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PartialCreditCardDetailsActivity extends ActivityEx {
    // Private members
    private TruncatedCreditCardDetails _TruncatedCCDetails;
    // Handlers
    private Method _OnFinishHandler = null;
    private Activity _CallBackActivity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partial_credit_card_details);
        View TitleRowView = findViewById(R.id.title_view);
        registerForContextMenu(TitleRowView);
        Intent Sender = getIntent();
        // ParentTab holds an ordinal of ActivityTabType; editClicked passes the ordinal back the
        // same way.
        setParentTab(ActivityTabType.values()[Sender.getExtras().getInt("ParentTab")]);
        // getFinishHandler also sets _CallBackActivity as a side effect, and every later invoke
        // relies on it.
        _OnFinishHandler = getFinishHandler(Sender.getStringExtra("FinishHandler"));
        _TruncatedCCDetails = (TruncatedCreditCardDetails)Sender.getExtras().get("TruncatedCardDetails");
        // load the title
        String Title = group().getCurrentActivityTitle();
        TextView TitleView = (TextView)TitleRowView.findViewById(R.id.activity_title);
        TitleView.setText(Title);
        // Load the back button text
        String PrevTitle = group().getPreviosActivityTitle();
        Button BackButton = (Button)findViewById(R.id.back_button);
        BackButton.setText(PrevTitle);
    }

    @Override
    public void onResume() {
        super.onResume();
        TwoColsTableCell CardNumberCell = (TwoColsTableCell)findViewById(R.id.card_number);
        // The truncated number is prefixed with four asterisks, so a value of "1234" displays as
        // "**** 1234".
        CardNumberCell.update(0, String.format("**** %s", _TruncatedCCDetails.getTruncatedPAN(null)), "", AccessaryType.NONE, null);
        TwoColsTableCell ExpiryMonthCell = (TwoColsTableCell)findViewById(R.id.expiry_month);
        ExpiryMonthCell.update(0, _TruncatedCCDetails.getExpiryMonth(null), "", AccessaryType.NONE, null);
        TwoColsTableCell ExpiryYearCell = (TwoColsTableCell)findViewById(R.id.expiry_year);
        ExpiryYearCell.update(0, _TruncatedCCDetails.getExpiryYear(null), "", AccessaryType.NONE, null);
        TwoColsTableCell CardTypeCell = (TwoColsTableCell)findViewById(R.id.card_type);
        CardTypeCell.update(0, _TruncatedCCDetails.getCardType(null), "", AccessaryType.NONE, null);

        ButtonEx DeleteButton = (ButtonEx)findViewById(R.id.delete_button);
        // Without a truncated number there is no card to remove, so the Delete button is hidden.
        DeleteButton.setVisibility(TextUtils.isEmpty(_TruncatedCCDetails.getTruncatedPAN(null)) ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    // handlers for UI components
    public void editClicked(View view) {
        Intent NextActivity = new Intent(parentGroup(), EditCreditCardDetailsActivity.class);
        NextActivity.putExtra("ParentTab", parentTab().ordinal());
        NextActivity.putExtra("FinishHandler", "editCreditCardDetailsFinished");
        // The handler name passed above must match the public method editCreditCardDetailsFinished
        // below.
        group().startChildActivity(
                "EditCreditCardDetailsActivity",
                getString(R.string.title_activity_edit_credit_card_details),
                NextActivity, activityId(), group().getCurrentActivityId());
    }

    public void deleteClicked(View view) {
        _ProgressDialog = ProgressDialog.show(currentContext(this), "Deleting Card Details", "Please Wait...");
        TaxiBookerModel.instance().changeRegisteredCard("", true, new IChangeRegisteredCreditCardResult() {
            @Override
            public void onChangeRegisteredCardId(boolean success, String message) {
                // The result may arrive off the UI thread, so the dialog and handler work is
                // posted to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The handler runs only if the dialog is still showing, and the success
                        // flag and message are not checked, so a failed delete also returns to the
                        // caller.
                        if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
                            _ProgressDialog.cancel();
                            _ProgressDialog = null;
                            if (_OnFinishHandler != null) {
                                try {
                                    _OnFinishHandler.invoke(_CallBackActivity);
                                } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    public void editCreditCardDetailsFinished(TruncatedCreditCardDetails truncatedCardDetails) {
        // A null result means the edit was abandoned, so this screen returns to its caller;
        // otherwise the new card is kept, the child activities above this one are closed and the
        // user returns here.
        if (truncatedCardDetails == null) {
            backClicked(null);
        } else {
            _TruncatedCCDetails = truncatedCardDetails;
            // Closing every other child leaves this screen on top, and onResume then shows the new
            // card.
            group().finishExcept(activityId());
        }
    }

    public void backClicked(View view) {
        // With no handler resolved, back does nothing, and any reflection failure is swallowed.
        if (_OnFinishHandler != null) {
            try {
                _OnFinishHandler.invoke(_CallBackActivity);
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
            }
        }
    }

    // get the on finish handler (if there is one)
    private Method getFinishHandler(String handler)
    {
        Method FinishHandler = null;
        if (!TextUtils.isEmpty(handler)) {
            // Resolution needs three things in turn: a callback id from the group, a live activity
            // for that id, and a public no-argument method with the given name. If any one is
            // missing, null is returned.
            String CallbackActivityId = group().getCallbackActivity(activityId());
            if (!TextUtils.isEmpty(CallbackActivityId)) {
                try {
                    _CallBackActivity = groupActivityManager().getActivity(CallbackActivityId);
                    if (_CallBackActivity != null) {
                        FinishHandler = _CallBackActivity.getClass().getMethod(handler);
                    }
                } catch (SecurityException | NoSuchMethodException e) {
                }
            }
        }
        return FinishHandler;
    }
}
