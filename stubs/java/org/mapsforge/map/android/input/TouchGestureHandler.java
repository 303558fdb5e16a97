// Stands in for the patched mapsforge 0.9.1 TouchGestureHandler the project was built against (not
// served), written from its callers: mapsforge's MapView hands it the callbacks of its GestureDetector
// and ScaleGestureDetector, and MultiMapView sets a MapListener. A drag pans, a pinch or a double tap
// zooms, taps and long presses go to the map's layers, and the MapListener hears single tap, double
// tap, long press, the end of a drag and finger up.
package org.mapsforge.map.android.input;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.Layers;
import org.osmdroid.events.MapListener;

public class TouchGestureHandler extends GestureDetector.SimpleOnGestureListener
		implements ScaleGestureDetector.OnScaleGestureListener {
	private final MapView mapView;
	private MapListener mapListener;
	private boolean moved;
	private float scale;

	public TouchGestureHandler(MapView mapView) {
		this.mapView = mapView;
	}

	public void destroy() {
		mapListener = null;
	}

	/** Finger up reaches the listener through the map view's touch listener. */
	public void setMapListener(MapListener mapListener) {
		this.mapListener = mapListener;
		mapView.setOnTouchListener((v, e) -> {
			if (e.getActionMasked() == MotionEvent.ACTION_UP && this.mapListener != null) {
				if (moved) {
					this.mapListener.moveMap();
				}
				this.mapListener.touchUp();
			}
			return false;
		});
	}

	@Override
	public boolean onDown(MotionEvent e) {
		moved = false;
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		mapView.getModel().mapViewPosition.moveCenter(-distanceX, -distanceY);
		moved = true;
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if (mapListener != null) {
			mapListener.doubleClick(point(e));
		}
		mapView.getModel().mapViewPosition.zoomIn();
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (mapListener != null) {
			mapListener.singleClick(point(e));
		}
		return toLayers(e, false);
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (mapListener != null) {
			mapListener.longPress(point(e));
		}
		toLayers(e, true);
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		scale = 1;
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		scale *= detector.getScaleFactor();
		return true;
	}

	/** Zooms by the whole levels the fingers spread or closed: twice as far apart is one level in. */
	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		mapView.getModel().mapViewPosition.zoom((byte) Math.round(Math.log(scale) / Math.log(2)));
	}

	/** Offers the tap to the layers, top first, until one takes it. */
	private boolean toLayers(MotionEvent e, boolean longPress) {
		Point xy = new Point(e.getX(), e.getY());
		LatLong ll = mapView.getMapViewProjection().fromPixels(xy.x, xy.y);
		Layers layers = mapView.getLayerManager().getLayers();
		for (int i = layers.size() - 1; ll != null && i >= 0; i--) {
			Layer layer = layers.get(i);
			Point layerXY = mapView.getMapViewProjection().toPixels(layer.getPosition());
			if (longPress ? layer.onLongPress(ll, layerXY, xy) : layer.onTap(ll, layerXY, xy)) {
				return true;
			}
		}
		return false;
	}

	private static android.graphics.Point point(MotionEvent e) {
		return new android.graphics.Point((int) e.getX(), (int) e.getY());
	}
}
