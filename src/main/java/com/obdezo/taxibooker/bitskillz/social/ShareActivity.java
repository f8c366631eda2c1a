/*
 * Runs the Share tab. It offers app sharing by Facebook, Twitter, SMS and email, starts rating and
 * promo code child screens, and shows credit status. Facebook sharing goes through a
 * UiLifecycleHelper that gets every lifecycle call, so dialog results come back through
 * onActivityResult. Rating screens report back through the public *DoneWithCode methods, named in
 * their FinishHandler extra. On Done those methods post the rating to the server and show a
 * thank-you or an error dialog. Sharing text comes from ShareAppDetails, read once when the screen
 * is created. Visibility of the Facebook and credit panels is set on every resume, from remote
 * settings and the ACL.
 */
package com.obdezo.taxibooker.bitskillz.social;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.google.inject.Inject;
import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.bitskillz.misc.IAppPreferences;
import com.obdezo.taxibooker.bitskillz.rest.CustomerService;
import com.obdezo.taxibooker.bitskillz.rest.MTDataApi;
import com.obdezo.taxibooker.bitskillz.rest.TaxiRestAPI;
import com.obdezo.taxibooker.model.ActivityTabType;
import com.obdezo.taxibooker.model.ShareAppDetails;
import com.obdezo.taxibooker.model.TaxiBookerModel;
import com.obdezo.taxibooker.ui.ChildTemplateActivity;
import com.obdezo.taxibooker.ui.CustomDialog;
import com.obdezo.taxibooker.ui.Position;
import com.obdezo.taxibooker.ui.SettingTableCell;

import java.lang.reflect.Method;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.inject.InjectView;

public class ShareActivity extends ChildTemplateActivity {

    /**
     * Listed in priority order, because findTwitterClient takes the first entry that any installed
     * handler matches.
     */
    private static final String[] twitterApps = {"com.twitter.android", "com.twidroid", "com.handmark.tweetcaster", "com.thedeck.android", "com.htc.htctwitter"};

    @InjectView(tag = "shareViaFacebookPanel") SettingTableCell shareViaFacebookPanel;
    @InjectView(tag = "shareViaTwitterPanel") SettingTableCell shareViaTwitterPanel;
    @InjectView(tag = "socialCreditStatusPanel") SettingTableCell socialCreditStatusPanel;
    @InjectView(tag = "creditsHeading") View creditsHeading;
    @InjectView(tag = "socialPromoCodePanel") SettingTableCell socialPromoCodePanel;

    @Inject MTDataApi.SessionTokenProvider provider;
    @Inject CustomerService customerService;
    @Inject TaxiRestAPI taxiBookerApi;
    @Inject TaxiBookerModel taxiBookerModel;

    /**
     * Created in doOnCreate. onResume, onPause, onDestroy and onActivityResult all dereference it,
     * so it must exist before they run.
     */
    private UiLifecycleHelper uiHelper;
    /**
     * Read once in doOnCreate. The Facebook, Twitter, SMS and email handlers all take their text
     * from it.
     */
    private ShareAppDetails shareAppDetails;
    @Inject IAppPreferences appPreferences;

    @Override protected void initialiseUsingIntent(Intent intent) {

    }

    @Override protected int getContentView() {
        return R.layout.activity_share;
    }

    @Override protected ActivityTabType getParentTab(Intent intent) {
        return ActivityTabType.Share;
    }

    @Override protected void doOnCreate() {
        shareAppDetails = TaxiBookerModel.instance().shareAppDetails();
        // The share screen has no Done or Cancel actions, which is why the two handlers below are
        // empty.
        hideDoneButton();
        hideCancelButton();

        uiHelper = new UiLifecycleHelper(this, facebookStatusInfoCallback);
        // Passing null gives the helper no saved state to restore.
        uiHelper.onCreate(null);
    }

    @Override protected void handleDoneClicked(View view, Method onFinishHandler, Activity activityCallback) throws Exception {
    }

    @Override protected void handleCancelClicked(View view, Method onFinishHandler, Activity activityCallback) throws Exception {
    }

    @Override public void onResume() {
        super.onResume();

        uiHelper.onResume();
        // This runs on every resume, so ACL and remote setting changes take effect when the user
        // returns to the tab.
        initialiseCreditsArea();

        if (TaxiBookerModel.instance().remoteSettings().facebookSharingEnabled()) {
            shareViaFacebookPanel.setVisibility(View.VISIBLE);
            // With Facebook shown above it, the Twitter cell becomes a middle cell. Without
            // Facebook it is the top cell.
            shareViaTwitterPanel.setPosition(Position.Middle);
        } else {
            shareViaFacebookPanel.setVisibility(View.GONE);
            shareViaTwitterPanel.setPosition(Position.Top);
        }
    }

    private void initialiseCreditsArea() {

        if (taxiBookerModel.getAcl().promotionCodesEnabled()) {
            creditsHeading.setVisibility(View.VISIBLE);
            socialPromoCodePanel.setVisibility(View.VISIBLE);
            // The credit status and promo code cells form a two-cell group, styled top then
            // bottom.
            socialCreditStatusPanel.setPosition(Position.Top);
            socialPromoCodePanel.setPosition(Position.Bottom);
        } else {
            creditsHeading.setVisibility(View.GONE);
            socialPromoCodePanel.setVisibility(View.GONE);
            // With promotion codes disabled, the whole credits section is removed from the layout.
            socialCreditStatusPanel.setVisibility(View.GONE);
        }
    }

    @Override public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook share dialog results arrive here. The helper matches them to the call tracked
        // in onShareViaFacebookClick, and they are only logged.
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
                Log.e("TaxiBooker", String.format("Error: %s", error.toString()));
            }

            @Override public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                Log.i("TaxiBooker", "facebook post successful!");
            }
        });
    }

    @Override public void onBackPressed() {
        // Back closes the whole app through the model, not just this activity.
        TaxiBookerModel.instance().closeApp(appPreferences);
    }

    /**
     * Only logs Facebook session changes. Nothing here depends on the session state.
     */
    private Session.StatusCallback facebookStatusInfoCallback = new Session.StatusCallback() {
        @Override public void call(Session session, SessionState state, Exception exception) {
            if (state.isOpened()) {
                Log.i("TaxiBooker", "Facebook session opened...");
            } else if (state.isClosed()) {
                Log.i("TaxiBooker", "Facebook session closed...");
            }
        }
    };

    private void displayFeedbackError(RetrofitError retrofitError) {
        CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(currentContext(this));
        // The dialog shows the server error text. OK dismisses it and asks the group to finish
        // every activity but this one.
        dialogBuilder.setMessage(retrofitError.getMessage())
                .setOkButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        group().finishExcept(activityId());
                    }
                })
                .create().show();
    }

    private void displayFeedbackThankyou() {
        CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(currentContext(this));
        dialogBuilder.setMessage("Thank you for your feedback")
                .setOkButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        group().finishExcept(activityId());
                    }
                })
                .create().show();
    }

    private Intent findTwitterClient() {
        // The intent has only the text/plain type, so the query lists every activity matching that
        // type as a default handler.
        Intent tweetIntent = new Intent();
        tweetIntent.setType("text/plain");
        PackageManager packManager = getPackageManager();
        List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

        Intent client = null;
        // Names are tried in array order, and the first one with a matching installed handler
        // wins. The result is null when none matches.
        for (int i = 0; i < twitterApps.length; i++) {
            client = getPackageClientFrom(resolvedInfoList, tweetIntent, twitterApps[i]);
            if (client != null) {
                break;
            }
        }
        return client;
    }

    private Intent getPackageClientFrom(List<ResolveInfo> resolvedInfoList, Intent tweetIntent, String packageName) {
        boolean resolved = false;
        for (ResolveInfo resolveInfo : resolvedInfoList) {
            String p = resolveInfo.activityInfo.packageName;
            if (!TextUtils.isEmpty(p)) {
                // This is a prefix match, so a package whose name begins with the listed name also
                // qualifies. The shared intent is given the first matching package.
                if (p.startsWith(packageName)) {
                    tweetIntent.setPackage(p);
                    resolved = true;
                    break;
                }
            }
        }
        return resolved ? tweetIntent : null;
    }

    private void promptUserToInstallSocialClient(final String url, String title, String message) {
        CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(currentContext(this));
        // Yes opens the given store URL in a viewer. No only closes the dialog.
        dialogBuilder.setTitle(title).setMessage(message)
                .setOkButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        dialogInterface.dismiss();
                    }
                })
                .setSecondOtherButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create().show();
    }

    // Callbacks from the child activities

    public void rateTripActivityDoneWithCode(boolean isDone, int rating, String comment) {
        // The rating screen closes first whether it was done or cancelled. Only Done sends
        // anything, and nothing is sent if either service is missing.
        group().finishCurrent();
        if (isDone) {

            if ((customerService != null) && (taxiBookerApi != null)) {
                CustomerService.CreateTripRatingRequest request = new CustomerService.CreateTripRatingRequest();
                // The request carries the session token, with BookingId set to -1.
                request.SToken = provider.sessionToken();
                request.parameters.BookingId = -1;
                request.parameters.Rating = rating;
                request.parameters.Comments = comment;

                customerService.createTripRating(taxiBookerModel.mobileAppPath(), request, new Callback<CustomerService.CreateTripRatingResponse>() {
                    @Override public void success(CustomerService.CreateTripRatingResponse createTripRatingResponse, Response response) {
                        // Both outcomes show a dialog whose OK trims the group back to this
                        // screen.
                        displayFeedbackThankyou();
                    }

                    @Override public void failure(RetrofitError retrofitError) {
                        displayFeedbackError(retrofitError);
                    }
                });
            }
        }
    }

    public void rateAppActivityDoneWithCode(boolean isDone, int rating, String comment) {
        // This mirrors the trip rating flow but posts an app rating, which has no booking id.
        group().finishCurrent();
        if (isDone) {
            if ((customerService != null) && (taxiBookerApi != null)) {
                CustomerService.CreateAppRatingRequest request = new CustomerService.CreateAppRatingRequest();
                request.SToken = provider.sessionToken();
                request.parameters.Rating = rating;
                request.parameters.Comments = comment;

                customerService.createAppRating(taxiBookerModel.mobileAppPath(), request, new Callback<CustomerService.CreateAppRatingResponse>() {
                    @Override public void success(CustomerService.CreateAppRatingResponse createAppRatingResponse, Response response) {
                        displayFeedbackThankyou();
                    }

                    @Override public void failure(RetrofitError retrofitError) {
                        displayFeedbackError(retrofitError);
                    }
                });
            }
        }
    }

    public void promoCodesActivityDone() {
        // PromoCodesActivity calls this with no arguments, since it is opened without
        // SelectPromoCode and so stays in viewing mode.
        group().finishExcept(activityId());
    }

    // Click Handlers
    public void onShareViaFacebookClick(View view) {
        // If the share dialog can't be shown, the user is offered the Facebook app's Play Store
        // page instead.
        if (FacebookDialog.canPresentShareDialog(getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
            // The builder is given the parent activity, as returned by getParent(), rather than
            // this child activity.
            FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(getParent())
                    .setCaption("Book your next taxi")
                    .setDescription(shareAppDetails.getFacebookText())
                    .setLink(shareAppDetails.getAppLink())
                    .build();
            // Tracking the pending call lets the result reach the FacebookDialog.Callback in
            // onActivityResult.
            uiHelper.trackPendingDialogCall(shareDialog.present());
        } else {
            promptUserToInstallSocialClient("https://play.google.com/store/apps/details?id=com.facebook.katana", getString(R.string.share_facebook_title), getString(R.string.share_facebook_message));
        }
    }

    public void onShareViaTwitterClick(View view) {
        // When a listed client is found, its intent is reused with ACTION_SEND and the Twitter
        // text. Otherwise the user is offered Twitter's store page.
        Intent twitterIntent = findTwitterClient();
        if (twitterIntent != null) {
            twitterIntent.setAction(Intent.ACTION_SEND);
            twitterIntent.putExtra(Intent.EXTRA_TEXT, shareAppDetails.getTwitterText());
            startActivity(twitterIntent);
        } else {
            promptUserToInstallSocialClient("https://play.google.com/store/apps/details?id=com.twitter.android", getString(R.string.share_twitter_title), getString(R.string.share_twitter_message));
        }
    }

    public void onShareViaTextClick(View view) {
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.putExtra("sms_body", shareAppDetails.getSmsText());
        // The mms-sms type with the sms_body extra opens a messaging app with the body filled in.
        smsIntent.setType("vnd.android-dir/mms-sms");
        startActivity(smsIntent);
    }

    public void onShareViaEmailClick(View view) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The subject is built from the company name, so a company named X gives "Download and
        // Share X".
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format("Download and Share %s", taxiBookerModel.taxiCompany().getCompanyName()));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareAppDetails.getEmailText());
        // The message/rfc822 type narrows the chooser to apps that handle email.
        emailIntent.setType("message/rfc822");
        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    public void onRateAppClick(View view) {
        Intent nextActivity = new Intent(parentGroup(), RateActivity.class);
        // ParentTab travels as the tab's ordinal, and the FinishHandler name must match a public
        // method here with a (boolean, int, String) signature.
        nextActivity.putExtra("ParentTab", parentTab().ordinal());
        nextActivity.putExtra("FinishHandler", "rateAppActivityDoneWithCode");
        // RateActivity reads this enum back to pick its title, so APP shows "Please Rate App".
        nextActivity.putExtra("RatingType", RatingType.APP);
        group().startChildActivity("RateActivity", getString(R.string.text_share_rate_app), nextActivity, activityId(), group().getCurrentActivityId());
    }

    public void onRateLastTripClick(View view) {
        Intent nextActivity = new Intent(parentGroup(), RateActivity.class);
        nextActivity.putExtra("ParentTab", parentTab().ordinal());
        nextActivity.putExtra("FinishHandler", "rateTripActivityDoneWithCode");
        // TRIP makes RateActivity show "Please Rate Your Last Trip", and its result comes back
        // through rateTripActivityDoneWithCode.
        nextActivity.putExtra("RatingType", RatingType.TRIP);
        group().startChildActivity("RateActivity", getString(R.string.text_share_rate_last_trip), nextActivity, activityId(), group().getCurrentActivityId());
    }

    public void onCreditStatusClick(View view) {
        if ((customerService != null) && (taxiBookerApi != null)) {
            // The server's credit status text is shown as is. Unlike the feedback dialogs, OK here
            // only dismisses the dialog and leaves the group alone.
            customerService.getPaybackCreditStatus(taxiBookerModel.mobileAppPath(), taxiBookerApi.emptyStampedRequest(), new Callback<CustomerService.GetPaybackCreditStatusResponse>() {
                @Override public void success(CustomerService.GetPaybackCreditStatusResponse creditStatusResponse, Response response) {
                    new CustomDialog.Builder(currentContext(ShareActivity.this))
                            .setTitle("Credit Status")
                            .setMessage(creditStatusResponse.getCreditStatus())
                            .setOkButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .create().show();
                }

                @Override public void failure(RetrofitError retrofitError) {
                    // A failed request shows the Retrofit error message, under its own title.
                    new CustomDialog.Builder(currentContext(ShareActivity.this))
                            .setTitle("Credit Status Error")
                            .setMessage(retrofitError.getMessage())
                            .setOkButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .create().show();
                }
            });
        }
    }

    public void onPromoCodeClick(View view) {
        Intent childActivity = new Intent(parentGroup(), PromoCodesActivity.class);
        childActivity.putExtra("ParentTab", parentTab().ordinal());
        // No SelectPromoCode extra is set, so the promo code screen opens in viewing mode and
        // calls promoCodesActivityDone with no arguments.
        childActivity.putExtra("FinishHandler", "promoCodesActivityDone");
        group().startChildActivity("PromoCodesActivity", getString(R.string.text_share_promo_codes), childActivity, activityId(), group().getCurrentActivityId());
    }
}
