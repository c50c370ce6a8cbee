/*
 * Gives each subclass test a fresh Host, whose start returns the Vodilka the test drives, and
 * stops it afterwards.
 */
package com.mellevia;

import org.junit.After;
import org.junit.Before;

/**
 * A job's test: the app starts on the host before it and stops after it.
 */
public abstract class JobTest {
	final Host host = new Host();
	Vodilka vodilka;

	@Before
	public void start() throws Exception {
		vodilka = host.start();
	}

	@After
	public void stop() {
		host.stop();
	}
}
