// Small stand-in, written from this project's callers and the ESRI shapefile format, for the
// shapefile reader library (org.nocrala.tools.gis.data.esri.shapefile), which no registry here serves.
package org.nocrala.tools.gis.data.esri.shapefile.shape.shapes;

import java.nio.ByteBuffer;

import org.nocrala.tools.gis.data.esri.shapefile.shape.AbstractShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.ShapeType;

/**
 * PointZ record; z and m are not kept.
 */
public class PointZShape extends AbstractShape {
	private final double x;
	private final double y;

	/** content: little-endian record content after the shape type. */
	public PointZShape(ByteBuffer content) {
		super(ShapeType.POINT_Z);
		// The library's PointZShape also offers getZ and getM, but this stub reads only x and y.
		x = content.getDouble();
		y = content.getDouble();
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
