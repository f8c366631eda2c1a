// Stand-in for Google Play services maps (com.google.android.gms.maps.model.Marker): an icon on the map, with an info window showing its title and snippet.
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.List;

public final class Marker {
	private final MarkerOptions options;
	private final List<Marker> markers;
	private final View mapView;
	private final RectF bounds = new RectF();
	private Drawable icon;
	private boolean visible = true;
	private boolean infoWindowShown;

	/** Made by the stand-in GoogleMap, which keeps its markers in the list and draws them in mapView. */
	public Marker(MarkerOptions options, List<Marker> markers, View mapView) {
		this.options = options;
		this.markers = markers;
		this.mapView = mapView;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public void setPosition(LatLng position) {
		options.position = position;
		mapView.invalidate();
	}

	public void setTitle(String title) {
		options.title = title;
		mapView.invalidate();
	}

	public void setSnippet(String snippet) {
		options.snippet = snippet;
		mapView.invalidate();
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		mapView.invalidate();
	}

	/** Only one info window is open on a map at a time. */
	public void showInfoWindow() {
		for (Marker marker : markers) {
			marker.infoWindowShown = false;
		}
		infoWindowShown = true;
		mapView.invalidate();
	}

	public void remove() {
		markers.remove(this);
		mapView.invalidate();
	}

	/** Draws the icon with its anchor at (x, y), and the info window above it when open. */
	public void draw(Canvas canvas, float x, float y) {
		if (!visible) {
			return;
		}
		if (icon == null) {
			// Play services draws its default pin when MarkerOptions got no icon; this stub has no
			// default, so a marker added without icon() fails here on its first draw.
			icon = mapView.getResources().getDrawable(options.icon.resourceId);
		}
		int width = icon.getIntrinsicWidth(), height = icon.getIntrinsicHeight();
		int left = Math.round(x - options.anchorU * width), top = Math.round(y - options.anchorV * height);
		icon.setBounds(left, top, left + width, top + height);
		bounds.set(icon.getBounds());
		icon.draw(canvas);
		if (infoWindowShown && options.title != null) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextSize(14 * mapView.getResources().getDisplayMetrics().density);
			String snippet = options.snippet == null ? "" : options.snippet;
			float textWidth = Math.max(paint.measureText(options.title), paint.measureText(snippet)), line = paint.getFontSpacing();
			float pad = line / 2, bottom = top - pad, boxTop = bottom - 2 * line - 2 * pad;
			paint.setColor(Color.WHITE);
			canvas.drawRoundRect(new RectF(x - textWidth / 2 - pad, boxTop, x + textWidth / 2 + pad, bottom), pad, pad, paint);
			paint.setColor(Color.BLACK);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(options.title, x, boxTop + pad + line - paint.descent(), paint);
			paint.setColor(Color.DKGRAY);
			canvas.drawText(snippet, x, boxTop + pad + 2 * line - paint.descent(), paint);
		}
	}

	/** A tap on the drawn icon opens the info window. */
	public boolean onTap(float x, float y) {
		if (visible && bounds.contains(x, y)) {
			showInfoWindow();
			return true;
		}
		return false;
	}
}
