/*
 * Shadows every Activity so that a child started by a LocalActivityManager reports the parent held
 * in the framework's mParent field, and so that its finish goes to that parent's finishFromChild.
 * Activities whose mParent is null fall back to Robolectric's own getParent and finish.
 */
package com.obdezo.taxibooker.shadows;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Robolectric's activities forget the parent that a LocalActivityManager gives its children, and finish without telling it. */
@Implements(Activity.class)
public class RealParentActivity extends ShadowActivity {
	@RealObject
	private Activity real;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = ReflectionHelpers.getField(real, "mParent");
		return parent != null ? parent : super.getParent();
	}

	/** As the framework does, a child hands its finish to its parent (an activity group pops it). */
	@Implementation
	@Override
	protected void finish() {
		Activity parent = ReflectionHelpers.getField(real, "mParent");
		if (parent != null) {
			parent.finishFromChild(real);
		} else {
			super.finish();
		}
	}
}
