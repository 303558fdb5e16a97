// Stands in for the patched osmdroid 5.6.5 MapListener the project was built against (not served):
// osmdroid's two methods plus the gestures GestureMapView and mapsforge's TouchGestureHandler report.
package org.osmdroid.events;

import android.graphics.Point;

public interface MapListener {
	boolean onScroll(ScrollEvent event);

	boolean onZoom(ZoomEvent event);

	void longPress(Point point);

	void doubleClick(Point point);

	void singleClick(Point point);

	/** 拖动地图结束 */
	void moveMap();

	void touchUp();
}
