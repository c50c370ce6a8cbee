/*
 * Tests goGo in two ways. One test checks how it picks an info-window field when no other field
 * can be taken. The other checks the trip and drive statistics in navData across a trip restart
 * and midnight. fix() builds one GPS-OK fix at a fixed spot, with its time in seconds of the day,
 * its distance from the previous fix and a speed of 10. It passes each fix to SetNewPositionData.
 * The second test sets up icons and sounds before calling goGo.Initialize.
 */
package com.mellevia.position;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import com.mellevia.controllers.RouteController;
import com.mellevia.structures.positionInfo;
import com.mellevia.ui.SoundManager;
import com.mellevia.utils.Icons;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoGoTest {
	/**
	 * JUnit creates a new test-class instance per test, so each test gets its own goGo.
	 */
	final goGo go = new goGo();
	// JUnit's timeout runs each test on a thread of its own, so a loop that never ends fails it
	// (Robolectric's @Test timeout only interrupts its main thread, which such a loop never notices)
	@Rule
	public Timeout timeout = Timeout.seconds(30);

	@Test
	public void aWindowKeepsItsFieldWhenNoFieldIsFree() {
		// Every index from 0 to gnInfoCount - 1 is set to false. If the search for another field
		// never ended, the 30 s timeout would fail the test instead of hanging it.
		for (int i = 0; i < goGo.gnInfoCount; i++)
			go.SetUsedInfoWindow(i, false);
		assertEquals(goGo.SP_SPEED, go.GetNextValidInfoWindow(goGo.SP_SPEED, false));
	}

	@Test
	public void tripAndDriveStatisticsSurviveRestartsAndMidnight() {
		new Icons().initialize(RuntimeEnvironment.getApplication(), false);
		SoundManager sound = new SoundManager();
		sound.initSounds(RuntimeEnvironment.getApplication(), false);
		// The handler runs on the main looper and the route controller is a fresh, empty one.
		go.Initialize(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()), new RouteController(), sound);
		// seconds of the day, metres from the previous fix: a start, a jump of 2 km that restarts the
		// trip, then midnight
		fix(86396, 10);
		fix(86397, 10);
		fix(86398, 2000);
		fix(86399, 10);
		fix(0, 10);
		fix(1, 10);
		// the trip restarted at midnight began 10 s ago
		go.navData.lCurrentTripTime = new Date().getTime() - 10000;
		fix(2, 10);
		// a restarted trip adds nothing: 30 m in the 3 fixes that came a second after the one before
		assertEquals(3, go.navData.lDriveTime_car);
		// 30 m over the three one-second fixes gives an average of 10.0.
		assertEquals(10.0, go.navData.fAbsAvgSpeed_car, 1e-9);
		// 20 m since midnight in 10 s
		assertEquals(2.0, go.navData.fAvgSpeedTrip, 0.01);
	}

	private void fix(long time, double fromPrevious) {
		positionInfo fix = new positionInfo();
		fix.status = positionInfo.ST_GPS_OK;
		fix.ptGeog.lat = 55.75;
		fix.ptGeog.lon = 37.61;
		fix.time = time;
		fix.fromPreviousFix.s = fromPrevious;
		// Each fix starts from goGo's current gotoData and then sets its own speedFix to 10.
		fix.gotoData.set(go.gotoData);
		fix.gotoData.speedFix = 10;
		go.SetNewPositionData(fix);
	}
}
