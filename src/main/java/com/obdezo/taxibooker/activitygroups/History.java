package com.obdezo.taxibooker.activitygroups;

import android.content.Intent;
import android.os.Bundle;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.activities.loggedin.history.HistoryActivity;
import com.obdezo.taxibooker.ui.ActivityGroupEx;

public class History extends ActivityGroupEx {
	
	public static ActivityGroupEx group;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//
		//	Save this instance for later use
		//
		group = this;
		//
		//	Start the first child activity of the group
		//
		Intent NextActivityIntent = new Intent(getParent(), HistoryActivity.class);
		// The id "HistoryActivity" names this first child within the group.
		startChildActivity("HistoryActivity", getString(R.string.title_activity_history), NextActivityIntent);
	}
}
