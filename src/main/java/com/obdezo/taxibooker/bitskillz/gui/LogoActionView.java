/*
 * Layout that, when built from code with just a context, injects its inflater and adds the
 * actionview_logo layout as its child.
 */
package com.obdezo.taxibooker.bitskillz.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.google.inject.Inject;
import com.obdezo.taxibooker.R;

import roboguice.RoboGuice;

public class LogoActionView extends LinearLayout {

    @Inject
    LayoutInflater inflater;

    public LogoActionView(Context context) {
        super(context);
        RoboGuice.getInjector(context).injectMembersWithoutViews(this);
        // Inflated without a parent and then added, so it takes this layout's default LinearLayout
        // parameters.
        addView(inflater.inflate(R.layout.actionview_logo, null));
    }

    public LogoActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LogoActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
