// Small stand-in, written from this project's callers and the ESRI shapefile format, for the
// shapefile reader library (org.nocrala.tools.gis.data.esri.shapefile), which no registry here serves.
package org.nocrala.tools.gis.data.esri.shapefile.exception;

/**
 * The stream is not a valid shapefile.
 */
public class InvalidShapeFileException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidShapeFileException(String message) {
		super(message);
	}
}
