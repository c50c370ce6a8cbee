// Small stand-in, written from this project's callers and the ESRI shapefile format, for the
// shapefile reader library (org.nocrala.tools.gis.data.esri.shapefile), which no registry here serves.
package org.nocrala.tools.gis.data.esri.shapefile;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.nocrala.tools.gis.data.esri.shapefile.exception.InvalidShapeFileException;
import org.nocrala.tools.gis.data.esri.shapefile.header.ShapeFileHeader;
import org.nocrala.tools.gis.data.esri.shapefile.shape.AbstractShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.ShapeType;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PointZShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PolygonZShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PolylineZShape;

/**
 * Reads a .shp stream: the main header in the constructor, then one record per next().
 * Only PointZ, PolylineZ and PolygonZ records are returned; records of other types (e.g. null
 * shapes) are skipped by their content length.
 */
public class ShapeFileReader {
	private final DataInputStream in;
	private final ValidationPreferences preferences;
	private final ShapeFileHeader header;

	public ShapeFileReader(InputStream is, ValidationPreferences prefs) throws InvalidShapeFileException, IOException {
		in = new DataInputStream(is);
		preferences = prefs;
		byte[] data = new byte[100];
		in.readFully(data);
		header = new ShapeFileHeader(data);
	}

	public ShapeFileHeader getHeader() {
		return header;
	}

	/** Returns the next shape, or null at the end of the stream. */
	public AbstractShape next() throws IOException, InvalidShapeFileException {
		while (true) {
			// record header, big-endian: record number, content length in 16-bit words
			int number;
			try {
				number = in.readInt();
			} catch (EOFException e) {
				return null;
			}
			int length = in.readInt() * 2;
			if (length < 4) {
				throw new InvalidShapeFileException("Record " + number + ": invalid content length " + length);
			}
			byte[] data = new byte[length];
			in.readFully(data);
			ByteBuffer content = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
			// Unlike the library, which returns every record type (a null record comes back as its
			// own shape object), this stub returns only PointZ, PolylineZ and PolygonZ and
			// silently passes over the rest, unknown codes included.
			ShapeType type = ShapeType.fromCode(content.getInt());
			try {
				if (type == ShapeType.POINT_Z) {
					return new PointZShape(content);
				} else if (type == ShapeType.POLYLINE_Z) {
					return new PolylineZShape(content, preferences.getMaxNumberOfPointsPerShape());
				} else if (type == ShapeType.POLYGON_Z) {
					return new PolygonZShape(content, preferences.getMaxNumberOfPointsPerShape());
				}
			} catch (BufferUnderflowException e) {
				throw new InvalidShapeFileException("Record " + number + " is shorter than its content");
			}
		}
	}
}
