/*
 * Hosts the share tab as an activity group: onCreate stores itself in the static group field and
 * starts ShareActivity as the first child, titled with the share string.
 */
package com.obdezo.taxibooker.activitygroups;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obdezo.taxibooker.R;
import com.obdezo.taxibooker.bitskillz.social.ShareActivity;
import com.obdezo.taxibooker.ui.ActivityGroupEx;

public class ShareGroup extends ActivityGroupEx {

	public static ActivityGroupEx group;
	private final Class<? extends Activity> activityClazz = ShareActivity.class;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//
		//	Save this instance for later use
		//
		group = this;
		//
		//	Start the first child activity of the group
		//
		Intent NextActivityIntent = new Intent(getParent(), activityClazz);
		// The child's simple class name is also its id within the group.
		startChildActivity(activityClazz.getSimpleName(), getString(R.string.title_share), NextActivityIntent);
	}
}
