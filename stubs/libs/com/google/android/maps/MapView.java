// Stand-in for the Google Maps v1 add-on (com.google.android.maps.MapView): a plain view with no map tiles that keeps the centre and zoom, draws its overlays on a Web Mercator grid, offers touches to them and pans on drags; children stay at their GeoPoint.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	/** Places a child with its alignment point (x, y) pixels away from a map coordinate. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		final GeoPoint point;
		final int x, y, alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}

	GeoPoint centre = new GeoPoint(0, 0);
	int zoom = 2;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Paint grid = new Paint();
	private final int touchSlop;
	private float lastX, lastY;
	private boolean dragging;

	private final Projection projection = new Projection() {
		@Override
		public Point toPixels(GeoPoint in, Point out) {
			double[] point = world(in), middle = world(centre);
			// A null out throws here, where the add-on's Projection allocates a new Point.
			out.set((int) Math.round(point[0] - middle[0] + getWidth() / 2), (int) Math.round(point[1] - middle[1] + getHeight() / 2));
			return out;
		}

		@Override
		public GeoPoint fromPixels(int x, int y) {
			double[] middle = world(centre);
			double size = worldSize(), worldX = middle[0] + x - getWidth() / 2, worldY = middle[1] + y - getHeight() / 2;
			return new GeoPoint((int) (Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / size)))) * 1e6), (int) ((worldX / size * 360 - 180) * 1e6));
		}
	};

	/**
	 * No android:apiKey is read; the add-on's MapView requires one.
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(0xFFEDE9E1);
		grid.setColor(0xFFD0CCC2);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public int getZoomLevel() {
		return zoom;
	}

	/** The stand-in draws no map tiles, street view ones included. */
	public void setStreetView(boolean on) {
	}

	void cameraChanged() {
		requestLayout();
		invalidate();
	}

	private double worldSize() {
		return 256 * getResources().getDisplayMetrics().density * Math.pow(2, zoom);
	}

	/** Web Mercator: the pixel position of a point on the whole world at the current zoom. */
	private double[] world(GeoPoint point) {
		double size = worldSize(), sin = Math.sin(Math.toRadians(point.getLatitudeE6() / 1e6));
		return new double[] { (point.getLongitudeE6() / 1e6 + 180) / 360 * size, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size };
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point point = new Point();
		Rect frame = new Rect();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = (LayoutParams) child.getLayoutParams();
			projection.toPixels(params.point, point);
			point.offset(params.x, params.y);
			Gravity.apply(params.alignment, child.getMeasuredWidth(), child.getMeasuredHeight(), new Rect(point.x, point.y, point.x, point.y), frame);
			child.layout(frame.left, frame.top, frame.right, frame.bottom);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		double[] middle = world(centre);
		double left = middle[0] - getWidth() / 2, top = middle[1] - getHeight() / 2;
		float tile = 256 * getResources().getDisplayMetrics().density;
		for (float x = (float) ((-left % tile + tile) % tile); x < getWidth(); x += tile) {
			canvas.drawLine(x, 0, x, getHeight(), grid);
		}
		for (float y = (float) ((-top % tile + tile) % tile); y < getHeight(); y += tile) {
			canvas.drawLine(0, y, getWidth(), y, grid);
		}
		boolean again = false;
		for (Overlay overlay : overlays) {
			again |= overlay.draw(canvas, this, true, getDrawingTime());
			again |= overlay.draw(canvas, this, false, getDrawingTime());
		}
		if (again) {
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The top overlay sees the touch first.
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTouchEvent(event, this)) {
				return true;
			}
		}
		// Lets a long press open a context menu registered on the map.
		super.onTouchEvent(event);
		// Unlike the add-on, no tap becomes an Overlay.onTap call; overlays get only onTouchEvent,
		// and only drags move the map.
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Until the finger passes the touch slop, (lastX, lastY) is where it went down.
			dragging |= Math.hypot(x - lastX, y - lastY) > touchSlop;
			if (dragging) {
				cancelLongPress();
				// Whole pixels only, the rest is kept for the next move.
				int dx = (int) (x - lastX), dy = (int) (y - lastY);
				centre = projection.fromPixels(getWidth() / 2 - dx, getHeight() / 2 - dy);
				lastX += dx;
				lastY += dy;
				cameraChanged();
			}
			break;
		}
		return true;
	}
}
