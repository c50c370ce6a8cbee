// Small stand-in, written from this project's callers and the ESRI shapefile format, for the
// shapefile reader library (org.nocrala.tools.gis.data.esri.shapefile), which no registry here serves.
package org.nocrala.tools.gis.data.esri.shapefile.shape.shapes;

import java.nio.ByteBuffer;

import org.nocrala.tools.gis.data.esri.shapefile.exception.InvalidShapeFileException;
import org.nocrala.tools.gis.data.esri.shapefile.shape.ShapeType;

/**
 * PolylineZ record.
 */
public class PolylineZShape extends AbstractPolyZShape {
	public PolylineZShape(ByteBuffer content, int maxPoints) throws InvalidShapeFileException {
		super(ShapeType.POLYLINE_Z, content, maxPoints);
	}
}
