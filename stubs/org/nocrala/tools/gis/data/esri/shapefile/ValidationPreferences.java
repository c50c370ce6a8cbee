// Small stand-in, written from this project's callers and the ESRI shapefile format, for the
// shapefile reader library (org.nocrala.tools.gis.data.esri.shapefile), which no registry here serves.
package org.nocrala.tools.gis.data.esri.shapefile;

/**
 * Limits checked while reading.
 */
public class ValidationPreferences {
	private int maxNumberOfPointsPerShape = Integer.MAX_VALUE;

	public int getMaxNumberOfPointsPerShape() {
		return maxNumberOfPointsPerShape;
	}

	/** A shape with more points makes the reader throw InvalidShapeFileException. */
	public void setMaxNumberOfPointsPerShape(int max) {
		maxNumberOfPointsPerShape = max;
	}
}
