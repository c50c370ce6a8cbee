/*
 * openDialog stores the caller's settings and builds the dialog; initFields binds the views, hides
 * the unused coordinate fields and fills them through setValue. OK reads both axes with getValue,
 * signs them from the hemisphere boxes, sends a WayPointRecord to the handler and then cancels the
 * dialog. Every close goes through the cancel listener, which sends closeMessage unless OK cleared
 * it, and which removes the dialog from the activity.
 */
package com.mellevia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.mellevia.R;
import com.mellevia.controllers.WayPointRecord;
import com.mellevia.utils.FormaTer;
import com.mellevia.utils.MyMessages;
import com.mellevia.utils.ScreenTools;

import java.util.Locale;

/**
 * Edits a point: name, description and coordinates in the coordinate format (FormaTer.COORD_SEC
 * d m s, COORD_MIN d m.m, COORD_DEG d.d). OK posts the point under "WayPoint"; an empty name or a
 * bad coordinate field shows no_valid_input and keeps the dialog open.
 */
public class EditPointDialog {
	// per axis: degrees, minutes, seconds, minutes title, seconds title, hemisphere
	private static final int[][] axisIds = {
		{R.id.degree_int_lat, R.id.min_int_lat, R.id.sec_lat, R.id.min_lat_title, R.id.sec_lat_title, R.id.hem_lat},
		{R.id.degree_int_lon, R.id.min_int_lon, R.id.sec_lon, R.id.min_lon_title, R.id.sec_lon_title, R.id.hem_lon}};
	/**
	 * The largest degrees accepted for latitude and longitude, indexed like axisIds.
	 */
	private static final double[] axisMax = {90, 180};

	private Activity parentActivity = null;
	private Handler uiHandler = null;
	private Dialog dialog = null;
	private WayPointRecord point = null;
	private String dlgTitle = "";
	private int dialogId = 1000;
	private int format = 0;
	private int count = 3;		// coordinate fields used per axis
	private int uiMessage = 0;
	/**
	 * Sent on cancel; it stays -1 unless OK sets it to 0.
	 */
	private int closeMessage = -1;
	private EditText idEdit = null;
	private EditText descEdit = null;
	private EditText[][] fields = new EditText[2][3];
	private CheckBox[] hems = new CheckBox[2];

	/**
	 * pointIn null leaves the fields empty; otherwise id, desc and coordinates are shown.
	 */
	public Dialog openDialog(Activity parent, int id, int title, WayPointRecord pointIn, int formatCoord, int message, Handler handler) {
		parentActivity = parent;
		dialogId = id;
		dlgTitle = parent.getString(title);
		point = pointIn;
		format = formatCoord;
		// Example: COORD_MIN uses degrees and minutes, so count is 2 and the seconds fields are
		// hidden.
		count = format == FormaTer.COORD_DEG ? 1 : format == FormaTer.COORD_MIN ? 2 : 3;
		uiMessage = message;
		uiHandler = handler;
		return createDialog(dialogId);
	}
	//--------------------------------------------------------
	public Dialog createDialog(int id) {
		LayoutInflater inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.edit_point_dialog, null);

		initFields(layout);

		Button btnCancel = (Button) layout.findViewById(R.id.button_cancel);
		btnCancel.setText("  " + parentActivity.getString(R.string.menu_nothing));
		btnCancel.setCompoundDrawablesWithIntrinsicBounds(parentActivity.getResources().getDrawable(R.drawable.menu_cancel_ok_icon), null, null, null);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		Button btnOk = (Button) layout.findViewById(R.id.button_save);
		btnOk.setText("  " + parentActivity.getString(R.string.menu_save_shorte));
		btnOk.setCompoundDrawablesWithIntrinsicBounds(parentActivity.getResources().getDrawable(R.drawable.menu_save_icon), null, null, null);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WayPointRecord rec = new WayPointRecord();
				rec.id = idEdit.getText().toString().trim();
				rec.desc = descEdit.getText().toString();
				double lat = getValue(0);
				double lon = getValue(1);
				// lat and lon are unsigned degrees at this point; the sign is applied only after
				// this check, so a negative value can only mean a bad field.
				if (rec.id.isEmpty() || lat < 0 || lon < 0) {
					new MyMessages(parentActivity).messageBox(true, Toast.LENGTH_SHORT, MyMessages.DIALOG_OK, R.string.no_valid_input);
					return;
				}
				// A checked box means a non-negative value, as in setValue; an unchecked box
				// negates the degrees.
				rec.ptGeog.lat = hems[0].isChecked() ? lat : -lat;
				rec.ptGeog.lon = hems[1].isChecked() ? lon : -lon;

				Bundle bundle = new Bundle();
				bundle.putSerializable("WayPoint", rec);
				Message msg = Message.obtain(null, uiMessage);
				msg.setData(bundle);
				uiHandler.sendMessage(msg);
				// no close message after OK
				closeMessage = 0;
				ScreenTools.hideKeyboard(parentActivity, dialog);
				dialog.cancel();
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
		builder.setView(layout);
		builder.setTitle(dlgTitle);
		builder.setIcon(R.drawable.menu_points_icon);
		dialog = builder.show();
		// Message 203 is sent each time the dialog is shown.
		uiHandler.sendEmptyMessage(203);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (closeMessage != 0) {
					uiHandler.sendEmptyMessage(closeMessage);
				}
				dialog.dismiss();
				// Also removes the activity's managed dialog under dialogId.
				parentActivity.removeDialog(dialogId);
			}
		});
		return dialog;
	}
	//--------------------------------------------------------
	private void initFields(View layout) {
		idEdit = (EditText) layout.findViewById(R.id.Id_text);
		descEdit = (EditText) layout.findViewById(R.id.Desc_text);
		for (int a = 0; a < 2; a++) {
			for (int i = 0; i < 3; i++) {
				fields[a][i] = (EditText) layout.findViewById(axisIds[a][i]);
				// fields the format does not use are hidden with their titles
				if (i >= count) {
					fields[a][i].setVisibility(View.GONE);
					layout.findViewById(axisIds[a][i + 2]).setVisibility(View.GONE);
				}
			}
			hems[a] = (CheckBox) layout.findViewById(axisIds[a][5]);
		}
		if (point != null) {
			idEdit.setText(point.id);
			descEdit.setText(point.desc);
			setValue(0, point.ptGeog.lat);
			setValue(1, point.ptGeog.lon);
		}
	}
	//--------------------------------------------------------
	// Splits the value into the used fields, rounded to about 0.2 m: d.dddddd, d m.mmmm or d m s.ss
	private void setValue(int a, double value) {
		// Zero counts as positive and checks the box.
		hems[a].setChecked(value >= 0);
		value = Math.abs(value);
		EditText[] f = fields[a];
		long n;
		switch (format) {
			case FormaTer.COORD_DEG:
				f[0].setText(String.format(Locale.US, "%.6f", value));
				break;
			case FormaTer.COORD_MIN:
				// Rounds once, in ten-thousandths of a minute, before splitting: 55.508333 gives n
				// 33305000, shown as 55 and 30.5000, so the minutes can never show as 60.0000.
				n = Math.round(value * 600000);
				f[0].setText(String.valueOf(n / 600000));
				f[1].setText(String.format(Locale.US, "%.4f", (n % 600000) / 10000.0));
				break;
			default:
				// The same in hundredths of a second: 55.508333 gives n 19983000, shown as 55, 30
				// and 30.00.
				n = Math.round(value * 360000);
				f[0].setText(String.valueOf(n / 360000));
				f[1].setText(String.valueOf(n / 6000 % 60));
				f[2].setText(String.format(Locale.US, "%.2f", (n % 6000) / 100.0));
				break;
		}
	}
	//--------------------------------------------------------
	// Degrees from the used fields of axis a, or -1 when a field is empty or out of range
	private double getValue(int a) {
		double value = 0;
		double unit = 1;
		try {
			for (int i = 0; i < count; i++) {
				double part = Double.parseDouble(fields[a][i].getText().toString());
				// The negated test also rejects NaN; minutes and seconds must be below 60, while
				// degrees are limited only by axisMax.
				if (!(part >= 0) || (i > 0 && part >= 60))
					return -1;
				// unit goes 1, 60, 3600, so 55 d, 30 m and 30 s add up to 55.508333.
				value += part / unit;
				unit *= 60;
			}
		} catch (NumberFormatException e) {
			// An empty or non-numeric field throws here.
			return -1;
		}
		// An infinite or too large degree value fails here, for example 95 for latitude.
		return value <= axisMax[a] ? value : -1;
	}
	//--------------------------------------------------------
}
