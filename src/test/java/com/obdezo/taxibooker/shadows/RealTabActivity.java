package com.obdezo.taxibooker.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Lets the framework's own TabActivity run. */
@Implements(TabActivity.class)
public class RealTabActivity extends RealParentActivity {
}
