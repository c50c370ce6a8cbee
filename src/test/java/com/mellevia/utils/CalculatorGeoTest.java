/*
 * Tests CalculatorGeo.GetTurnIndex, which maps a change from one bearing to another to an icon
 * index. A left turn gives the same icon as the right turn of equal size plus
 * Icons.DIRECTIONION_SYMMETRY.
 */
package com.mellevia.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalculatorGeoTest {
	@Test
	public void turnIndexGivesLeftTurnsTheMirroredIcons() {
		CalculatorGeo geo = new CalculatorGeo();
		int left = Icons.DIRECTIONION_SYMMETRY;
		// A change of 10° counts as straight on.
		assertEquals(Icons.MANEUVER_STRAIGHT, geo.GetTurnIndex(90, 100));
		assertEquals(Icons.MANEUVER_RIGHT, geo.GetTurnIndex(0, 90));
		assertEquals(Icons.MANEUVER_RIGHT + left, geo.GetTurnIndex(90, 0));
		// 100 to 55 is 45° to the left, a slight left.
		assertEquals(Icons.MANEUVER_RIGHT_SLIGHT + left, geo.GetTurnIndex(100, 55));
		// across north: 300 to 30 turns right, 30 to 300 left
		assertEquals(Icons.MANEUVER_RIGHT, geo.GetTurnIndex(300, 30));
		assertEquals(Icons.MANEUVER_RIGHT + left, geo.GetTurnIndex(30, 300));
		// 200 to 50 is 150° to the left, shorter than 210° to the right, so it gives a sharp left.
		assertEquals(Icons.MANEUVER_RIGHT_SHARP + left, geo.GetTurnIndex(200, 50));
	}
}
