package com.obdezo.taxibooker.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the framework's own TabHost run, so that each tab's activity group starts. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
