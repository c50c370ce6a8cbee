// Small stand-in, written from this project's callers and the ESRI shapefile format, for the
// shapefile reader library (org.nocrala.tools.gis.data.esri.shapefile), which no registry here serves.
package org.nocrala.tools.gis.data.esri.shapefile.shape;

/**
 * Shape types with their codes in the file.
 */
public enum ShapeType {
	NULL(0), POINT(1), POLYLINE(3), POLYGON(5), MULTIPOINT(8),
	POINT_Z(11), POLYLINE_Z(13), POLYGON_Z(15), MULTIPOINT_Z(18),
	POINT_M(21), POLYLINE_M(23), POLYGON_M(25), MULTIPOINT_M(28), MULTIPATCH(31);

	private final int code;

	ShapeType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/** Returns null for an unknown code. */
	public static ShapeType fromCode(int code) {
		for (ShapeType type : values()) {
			if (type.code == code) {
				return type;
			}
		}
		return null;
	}
}
