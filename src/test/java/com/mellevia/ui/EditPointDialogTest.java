/*
 * Tests EditPointDialog. It reads a name, a description and degree-minute-second coordinates from
 * its fields. It must refuse to save while the latitude is empty, and it sends the saved point as
 * a WayPointRecord to the given handler. The handler keeps a copy of each message for the
 * assertions that follow.
 */
package com.mellevia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mellevia.R;
import com.mellevia.controllers.WayPointRecord;
import com.mellevia.utils.FormaTer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditPointDialogTest {
	@Test
	public void parsesCoordinatesAndRejectsEmptyLatitude() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Message> got = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain(msg) copies the message, because the looper recycles msg once
				// handleMessage returns.
				got.add(Message.obtain(msg));
			}
		};
		// 250 is the what the saved point comes back with; the dialog uses the seconds coordinate
		// format.
		Dialog dialog = new EditPointDialog().openDialog(activity, 1, R.string.menu_point_create, null,
				FormaTer.COORD_SEC, 250, handler);
		((EditText) dialog.findViewById(R.id.Id_text)).setText("Well");
		((EditText) dialog.findViewById(R.id.Desc_text)).setText("by the road");
		((EditText) dialog.findViewById(R.id.degree_int_lon)).setText("37");
		((EditText) dialog.findViewById(R.id.min_int_lon)).setText("36");
		((EditText) dialog.findViewById(R.id.sec_lon)).setText("36");
		((CheckBox) dialog.findViewById(R.id.hem_lon)).setChecked(false);

		// empty latitude: the message, nothing sent, the dialog stays
		dialog.findViewById(R.id.button_save).performClick();
		// Idling the main looper delivers the dialog's messages and shows its toast.
		shadowOf(Looper.getMainLooper()).idle();
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.messageText);
		assertEquals(activity.getString(R.string.no_valid_input), toast.getText().toString());
		assertEquals(1, got.size());
		// Even a rejected save sends one message, with what 203, and no point.
		assertEquals(203, got.get(0).what);
		assertTrue(dialog.isShowing());

		((EditText) dialog.findViewById(R.id.degree_int_lat)).setText("55");
		((EditText) dialog.findViewById(R.id.min_int_lat)).setText("45");
		((EditText) dialog.findViewById(R.id.sec_lat)).setText("0");
		dialog.findViewById(R.id.button_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, got.size());
		assertEquals(250, got.get(1).what);
		// The point is read from the message's data Bundle under "WayPoint".
		WayPointRecord rec = (WayPointRecord) got.get(1).getData().getSerializable("WayPoint");
		assertEquals("Well", rec.id);
		assertEquals("by the road", rec.desc);
		assertEquals(55.75, rec.ptGeog.lat, 1e-9);
		// 37° 36' 36" is 37 + 0.6 + 0.01 = 37.61, and the unchecked hem_lon box makes it west,
		// hence -37.61. The latitude 55° 45' 0" likewise gives 55.75.
		assertEquals(-37.61, rec.ptGeog.lon, 1e-9);
		// A successful save closes the dialog.
		assertTrue(!dialog.isShowing());
	}
}
