package com.obdezo.taxibooker.shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/** Lets the framework's own ActivityGroup and its LocalActivityManager run. */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends RealParentActivity {
}
