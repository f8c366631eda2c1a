// Stand-in for android-viewbadger (com.readystatesoftware.viewbadger.BadgeView): a small text badge drawn over a tab of a TabWidget, shown and hidden on demand.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

public class BadgeView extends TextView {
	private final TabWidget host;
	private final View target;
	private int position;
	/**
	 * Starts at 0 pixels; the library's default margin is 5 dp.
	 */
	private int margin;
	private boolean shown;

	/** The badge is drawn in the tab widget's overlay, so the tab views stay as they are. */
	public BadgeView(Context context, TabWidget target, int index) {
		super(context);
		this.host = target;
		this.target = target.getChildTabViewAt(index);
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(8 * density);
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setPadding((int) (5 * density), 0, (int) (5 * density), 0);
		this.target.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				place();
			}
		});
	}

	/** 1 top left, 2 top right, 3 bottom left, 4 bottom right of the tab. */
	public void setBadgePosition(int position) {
		// The library's centre position 5 is not handled: it lands bottom left here; unset, 0
		// gives top right, the library's default too.
		this.position = position;
	}

	/** Pixels between the badge and the tab's edges. */
	public void setBadgeMargin(int margin) {
		this.margin = margin;
	}

	public void show() {
		if (!shown) {
			host.getOverlay().add(this);
			shown = true;
			place();
		}
	}

	public void hide() {
		if (shown) {
			host.getOverlay().remove(this);
			shown = false;
		}
	}

	@Override
	public boolean isShown() {
		return shown;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Also called while TextView is being built, before the target is set.
		if (target != null) {
			place();
		}
	}

	/** Overlay children are not laid out by the framework, so the badge sizes and places itself. */
	private void place() {
		measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int width = getMeasuredWidth(), height = getMeasuredHeight();
		int x = position % 2 == 1 ? target.getLeft() + margin : target.getRight() - margin - width;
		int y = position <= 2 ? target.getTop() + margin : target.getBottom() - margin - height;
		layout(x, y, x + width, y + height);
		host.invalidate();
	}
}
