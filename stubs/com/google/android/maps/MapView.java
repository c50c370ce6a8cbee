// Small stand-in, written from this project's callers, for the Google Maps v1 add-on
// (com.google.android.maps), which no registry here serves.
package com.google.android.maps;

import android.content.Context;
import android.view.View;

/**
 * Keeps centre and zoom and projects with Web Mercator; it draws no map tiles.
 */
public class MapView extends View {
	private static final int MAX_ZOOM = 21;

	private final MapController controller = new MapController(this);
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;

	public MapView(Context context, String apiKey) {
		super(context);
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return new MercatorProjection(center, zoom, getWidth(), getHeight());
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	/**
	 * Always 21 here, unlike the add-on, whose maximum depends on the centre.
	 */
	public int getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	/** No map tiles are drawn, so street and satellite look alike. */
	public void setSatellite(boolean on) {
	}

	/** No zoom controls are drawn. */
	public void setBuiltInZoomControls(boolean on) {
	}
}
