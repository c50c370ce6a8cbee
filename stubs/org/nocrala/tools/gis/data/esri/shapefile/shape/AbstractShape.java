// Small stand-in, written from this project's callers and the ESRI shapefile format, for the
// shapefile reader library (org.nocrala.tools.gis.data.esri.shapefile), which no registry here serves.
package org.nocrala.tools.gis.data.esri.shapefile.shape;

/**
 * One record of a shapefile.
 */
public abstract class AbstractShape {
	private final ShapeType shapeType;

	protected AbstractShape(ShapeType type) {
		shapeType = type;
	}

	public ShapeType getShapeType() {
		return shapeType;
	}
}
