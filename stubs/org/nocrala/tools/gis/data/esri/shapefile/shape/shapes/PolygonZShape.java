// Small stand-in, written from this project's callers and the ESRI shapefile format, for the
// shapefile reader library (org.nocrala.tools.gis.data.esri.shapefile), which no registry here serves.
package org.nocrala.tools.gis.data.esri.shapefile.shape.shapes;

import java.nio.ByteBuffer;

import org.nocrala.tools.gis.data.esri.shapefile.exception.InvalidShapeFileException;
import org.nocrala.tools.gis.data.esri.shapefile.shape.ShapeType;

/**
 * PolygonZ record.
 */
public class PolygonZShape extends AbstractPolyZShape {
	public PolygonZShape(ByteBuffer content, int maxPoints) throws InvalidShapeFileException {
		super(ShapeType.POLYGON_Z, content, maxPoints);
	}
}
