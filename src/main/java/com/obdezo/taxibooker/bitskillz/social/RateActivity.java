/*
 * Collects a star rating and a comment, for either the app or the last trip as the RatingType
 * extra chooses, and hands them back to the calling activity. Done reports (true, rating, comment)
 * and Cancel reports (false, 0, ""). Both go through a handler looked up with a (boolean, int,
 * String) signature.
 */
package com.obdezo.taxibooker.bitskillz.social;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.ui.ChildTemplateActivity;

import java.lang.reflect.Method;

public class RateActivity extends ChildTemplateActivity {

    private static final String TITLE_TPL = "Please Rate %s";

    private RatingType ratingType;

    @Override protected void doOnCreate() {
        setRatingBarTitle();
    }

    @Override protected void initialiseUsingIntent(Intent intent) {
        // Expects the RatingType enum that ShareActivity's rate click handlers put in the extras.
        ratingType = (RatingType) intent.getExtras().get("RatingType");
    }

    @Override protected int getContentView() {
        return R.layout.activity_rate_last_trip;
    }

    @Override protected void handleDoneClicked(View view, Method onFinishHandler, Activity activityCallback) throws Exception {
        TextView tv = (TextView) findViewById(R.id.ratingBarTitle);
        RatingBar rb = (RatingBar) findViewById(R.id.tripRating);
        // The cast drops any fraction, so a 3.5 star rating is sent as 3.
        int rating = (int) rb.getRating();
        String comment = ((TextView) findViewById(R.id.commentText)).getText().toString();
        onFinishHandler.invoke(activityCallback, true, rating, comment);
    }

    private void setRatingBarTitle() {
        String title = "";
        // APP gives the title "Please Rate App" and TRIP gives "Please Rate Your Last Trip".
        switch (ratingType) {
            case APP:
                title = "App";
                break;
            case TRIP:
                title = "Your Last Trip";
                break;
        }
        TextView tv = (TextView) findViewById(R.id.ratingBarTitle);
        tv.setText(String.format(TITLE_TPL, title));
    }

    @Override protected void handleCancelClicked(View view, Method onFinishHandler, Activity activityCallback) throws Exception {
        onFinishHandler.invoke(activityCallback, false, 0, "");
    }

    @Override protected Method getHandlerMethod(Activity activityCallback, String handlerName, Method handlerMethod) throws NoSuchMethodException {
        // This matches ShareActivity's rateAppActivityDoneWithCode and
        // rateTripActivityDoneWithCode, so Done and Cancel reach those methods with matching
        // argument types.
        return activityCallback.getClass().getMethod(handlerName, boolean.class, int.class, String.class);
    }
}
