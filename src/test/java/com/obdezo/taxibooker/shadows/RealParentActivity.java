package com.obdezo.taxibooker.shadows;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's activities forget the parent that a LocalActivityManager gives its children, and
 * their finish() never tells that parent (the framework's finish hands a child to finishFromChild).
 */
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
