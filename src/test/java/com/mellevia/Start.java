/*
 * main and run share nothing except the start.fixes and start.png system properties. run drives
 * Host with timed fixes, waits until the AsyncTask pool and the main looper settle, and renders
 * the decor view into a bitmap. print and texts then walk each view tree depth-first to collect
 * its visible text.
 */
package com.mellevia;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Start command: runs Vodilka under Robolectric, the app's host here, feeds it GPS fixes from a file
 * ("lat lon speed course" a line; m/s, degrees), one a second, then saves the screen as PNG and
 * prints what the status bar and the info windows show. The device's part is Host's.
 * Usage: Start fixes.txt [screen.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	public static void main(String[] args) {
		// the test class runs in Robolectric's class loader, so the arguments go as system properties
		System.setProperty("start.fixes", args[0]);
		// Without a second argument the PNG goes to target/screen.png.
		System.setProperty("start.png", args.length > 1 ? args[1] : "target/screen.png");
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure f : result.getFailures()) {
			// Each failure's stack trace goes to stderr, and the exit code below becomes 1.
			System.err.println(f.getTrace());
		}
		// Robolectric leaves a non-daemon thread
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Host host = new Host();
		Vodilka activity = host.start();

		// the device's GPS: one fix a second
		Path fixes = Paths.get(System.getProperty("start.fixes"));
		// A path missing on disk is looked up on the classpath; if that resource is missing too,
		// getResource returns null and toURI throws a NullPointerException.
		if (!Files.exists(fixes)) {
			// a test resource of that name (src/test/resources/fixes.txt)
			fixes = Paths.get(Start.class.getResource("/" + fixes).toURI());
		}
		// Fix times start at the wall clock and rise 1000 ms per fix; three fixes get t, t+1000
		// and t+2000.
		long time = System.currentTimeMillis();
		for (String line : Files.readAllLines(fixes)) {
			String[] f = line.trim().split("\\s+");
			// Lines without exactly four whitespace-separated fields, blank lines included, are
			// skipped and do not advance the time; a malformed number throws
			// NumberFormatException.
			if (f.length == 4) {
				host.fix(Double.parseDouble(f[0]), Double.parseDouble(f[1]), Float.parseFloat(f[2]),
						Float.parseFloat(f[3]), time);
				time += 1000;
			}
		}

		// background work (AsyncTask runs on real threads): wait until it and the main looper are quiet, at most 5 s
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Each round sleeps 100 ms and drains the looper. A busy pool resets quiet to 0, so the
		// loop ends after three quiet rounds in a row or after 50 rounds.
		for (int quiet = 0, n = 0; quiet < 3 && n < 50; n++) {
			Thread.sleep(100);
			shadowOf(getMainLooper()).idle();
			quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
		}

		View decor = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; a width or height of zero would make
		// createBitmap throw.
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File png = new File(System.getProperty("start.png"));
		// getAbsoluteFile comes first so a bare file name still has a parent directory to create.
		png.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		print(activity, "statusBar", R.id.statusBar);
		print(activity, "infoView_1", R.id.infoView_1);
		print(activity, "infoView_2", R.id.infoView_2);
		print(activity, "infoView_3", R.id.infoView_3);
		System.out.println("screen: " + png.getPath() + " " + bmp.getWidth() + "x" + bmp.getHeight());
	}

	/**
	 * Prints one line of the form "name: text"; a view without visible text prints just "name:".
	 */
	private static void print(Activity activity, String name, int id) {
		StringBuilder text = new StringBuilder();
		texts(activity.findViewById(id), text);
		System.out.println(name + ":" + text);
	}

	// the text of every visible, non-empty TextView under v, in tree order
	private static void texts(View v, StringBuilder text) {
		// isShown is false if the view or any ancestor is hidden, so a hidden subtree is skipped
		// whole.
		if (v == null || !v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// The first text is preceded by one space and later ones by " | ", giving output such
			// as "statusBar: a | b".
			text.append(text.length() == 0 ? " " : " | ").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), text);
			}
		}
	}
}
