// Small stand-in, written from this project's callers, for the Google Maps v1 add-on
// (com.google.android.maps), which no registry here serves.
package com.google.android.maps;

/**
 * Moves and zooms its MapView.
 */
public class MapController {
	private final MapView mapView;

	MapController(MapView view) {
		mapView = view;
	}

	/** Clamps to 1..max zoom and returns the zoom set. */
	public int setZoom(int zoomLevel) {
		mapView.zoom = Math.max(1, Math.min(zoomLevel, mapView.getMaxZoomLevel()));
		mapView.invalidate();
		return mapView.zoom;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}

	/** Moves the centre by x, y pixels. */
	public void scrollBy(int x, int y) {
		mapView.center = mapView.getProjection().fromPixels(mapView.getWidth() / 2 + x, mapView.getHeight() / 2 + y);
		mapView.invalidate();
	}
}
