/*
 * Expandable list that wraps its rows in decoration inflated from list_decoration. The header copy
 * has its bottomClip view removed, and the footer copy has its topClip view removed. Injection
 * supplies the inflater and must run before either part is inflated.
 */
package com.obdezo.taxibooker.bitskillz.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.google.inject.Inject;
import com.obdezo.taxibooker.R;

import roboguice.RoboGuice;

public class DecoratedExpandableListView extends ExpandableListView {

    @Inject
    LayoutInflater inflater;

    public DecoratedExpandableListView(Context context) {
        super(context);
        // Skips injection and decorations when rendered in the layout editor.
        if(!isInEditMode()) {
            init(context);
        }
    }

    private void init(Context context) {
        // Must precede the two inflations below, which read the injected inflater.
        RoboGuice.getInjector(context).injectMembersWithoutViews(this);
        addHeaderView(getTopPart());
        addFooterView(getBottomPart());
    }

    private View getTopPart() {
        ViewGroup decorations = (ViewGroup) inflater.inflate(R.layout.list_decoration, null);
        decorations.removeView(decorations.findViewWithTag("bottomClip"));
        return decorations;
    }

    private View getBottomPart() {
        ViewGroup decorations = (ViewGroup) inflater.inflate(R.layout.list_decoration, null);
        decorations.removeView(decorations.findViewWithTag("topClip"));
        return decorations;
    }

    public DecoratedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DecoratedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
}
