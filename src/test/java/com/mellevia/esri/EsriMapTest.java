/*
 * Tests that the vector map controller keeps every shapefile it opens, so its calibration covers
 * the box around all of them. Two helpers build the setup, and MapTest reuses both. withMemory
 * makes the Robolectric application report plenty of free memory through the ActivityManager
 * shadow. shapefile writes a minimal .shp file: a header with its bounding box, then one point
 * record per lon, lat pair.
 */
package com.mellevia.esri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mellevia.map.MapInfo;
import com.mellevia.map.MapVectorController;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EsriMapTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void vectorMapKeepsEveryOpenedShapefile() throws Exception {
		// The temporary folder's root is passed as the controller's folder, so anything it writes
		// there is removed after the test.
		MapVectorController vector = new MapVectorController(withMemory(), new Handler(Looper.getMainLooper()),
				tmp.getRoot().getPath());
		assertTrue(vector.OpenMapFile(shapefile(tmp.newFile("a.shp"), 37.0, 55.0, 37.1, 55.1).getPath()));
		assertTrue(vector.OpenMapFile(shapefile(tmp.newFile("b.shp"), 37.2, 55.2, 37.3, 55.3).getPath()));
		MapInfo info = new MapInfo();
		// The expected box is the union of both files: the minimum 55.0, 37.0 comes from a.shp and
		// the maximum 55.3, 37.3 from b.shp. If the second open had dropped the first file, the
		// minimum would read 55.2, 37.2.
		assertTrue(vector.LoadMapCalibration(info));
		assertEquals(55.0, info.m_ptMin.lat, 1e-9);
		assertEquals(37.0, info.m_ptMin.lon, 1e-9);
		assertEquals(55.3, info.m_ptMax.lat, 1e-9);
		assertEquals(37.3, info.m_ptMax.lon, 1e-9);
	}

	/** The application, with enough free memory reported for openToMemory. */
	public static Context withMemory() {
		Context context = RuntimeEnvironment.getApplication();
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// The chained assignment sets both availMem and threshold to 1L << 36, which is 64 GiB.
		memory.availMem = memory.threshold = 1L << 36;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		return context;
	}

	/** Writes a PointZ shapefile of the given lon, lat pairs, its box around them. */
	public static File shapefile(File file, double... lonLat) throws IOException {
		int count = lonLat.length / 2;
		// The size is a 100-byte file header plus 28 bytes per record: an 8-byte record header and
		// 20 bytes of content, namely the 4-byte shape type and two 8-byte doubles. Two points
		// give 156 bytes.
		ByteBuffer shp = ByteBuffer.allocate(100 + count * 28);
		// A fresh ByteBuffer is big-endian, so the file code 9994 at offset 0 is written
		// big-endian, as the shapefile header requires.
		shp.putInt(0, 9994);
		// From here on the header is little-endian: shape type 11 (PointZ) at offset 32, then the
		// box.
		shp.order(ByteOrder.LITTLE_ENDIAN).putInt(32, 11);
		// The box is laid out as Xmin, Ymin, Xmax, Ymax. It starts inverted so that the first
		// point sets both bounds. Even indices of lonLat are longitudes (X) and odd ones latitudes
		// (Y), so i % 2 picks the axis.
		double[] box = { 180, 90, -180, -90 };
		for (int i = 0; i < lonLat.length; i++) {
			box[i % 2] = Math.min(box[i % 2], lonLat[i]);
			box[2 + i % 2] = Math.max(box[2 + i % 2], lonLat[i]);
		}
		// The box goes to offsets 36 to 67. For 37.0, 55.0, 37.1, 55.1 it is written as 37.0,
		// 55.0, 37.1, 55.1.
		for (int i = 0; i < 4; i++)
			shp.putDouble(36 + i * 8, box[i]);
		// Records begin right after the 100-byte header.
		shp.position(100);
		for (int i = 0; i < count; i++) {
			// record header (big-endian): number, content length in 16-bit words
			shp.order(ByteOrder.BIG_ENDIAN).putInt(i + 1).putInt(10);
			// The content is type 11, then X = longitude and Y = latitude, little-endian. That is
			// 20 bytes, matching the content length of 10 sixteen-bit words given just before.
			shp.order(ByteOrder.LITTLE_ENDIAN).putInt(11).putDouble(lonLat[2 * i]).putDouble(lonLat[2 * i + 1]);
		}
		// array() is the whole backing array, and its size was computed exactly, so no bytes are
		// left unwritten.
		Files.write(file.toPath(), shp.array());
		return file;
	}
}
