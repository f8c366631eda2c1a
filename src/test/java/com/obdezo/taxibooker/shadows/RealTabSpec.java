package com.obdezo.taxibooker.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Lets the framework's own TabSpec run. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
