/*
 * Checks that a short series of GPS fixes gives a good GPS status, a tracked current position, and
 * speed and course in the info views.
 */
package com.mellevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mellevia.structures.positionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VodilkaTest extends JobTest {
	@Test
	public void startsAndShowsMyPosition() {
		long time = 1700000000000L;
		// without NMEA the service publishes from the fifth location on
		for (int i = 0; i < 6; i++)
			host.fix(55.75 + i * 0.0001, 37.62 + i * 0.0001, 10, 45, time + i * 1000);
		assertEquals(positionInfo.ST_GPS_OK, vodilka.status.getLastGpsStatus());
		assertTrue(vodilka.drawView.isCurrentPosition());
		// 36.0 km/h is the fixes' speed of 10 m/s times 3.6; the course of 45 shows as 45.0°.
		assertEquals("Speed|36.0|||km/h|", Host.texts(vodilka.infoViews[1]));
		assertEquals("Course|45.0°|||true|", Host.texts(vodilka.infoViews[2]));
	}
}
