package com.obdezo.taxibooker.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Lets the framework's own TabActivity run. */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivity {
}
