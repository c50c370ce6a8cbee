/*
 * Shows a dialog of up to ten radio buttons labeled from one of two string sets, and reports the
 * checked position through a Handler message. openDialog stores the settings and calls
 * createDialog, which inflates the layout and lets initFields label and show the buttons for the
 * mode and check the current choice. createDialog then wires Cancel and OK. OK reads the checked
 * button back into a position with getFields, sends it under "Choice" in a message whose what is
 * uiMessage, and cancels the dialog. The cancel listener sends closeMessage unless OK has set it
 * to 0.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;

import com.mellevia.R;
import com.mellevia.utils.ScreenTools;

public class RadioBoxDialog
{
	/**
	 * Radio button ids in display order; a choice value is a position in this array.
	 */
	private static final int[] choiceIndex = {R.id.radio_1, R.id.radio_2, R.id.radio_3, R.id.radio_4, R.id.radio_5,
												 R.id.radio_6, R.id.radio_7, R.id.radio_8, R.id.radio_9, R.id.radio_10};
	/**
	 * Labels used in mode 0.
	 */
	private static final int[] choiceText_mode = {	R.string.screen_mode_auto,	R.string.screen_mode_landscape,
													R.string.screen_mode_landscape_reverse, R.string.screen_mode_portrait,
													R.string.screen_mode_portrait_reverse};
	/**
	 * Labels used in mode 4.
	 */
	private static final int[] choiceText_format = {R.string.format_coor_gms,
													R.string.format_coor_gm,
													R.string.format_coor_g};

	private RadioGroup radioGroup;

	private Activity parentActivity = null;
	private Dialog dialog = null;
	private Handler uiHandler = null;

	private String dlgTitle = "";

	/**
	 * Number of labeled buttons; it also bounds the search in getCheckedId.
	 */
	private int countBox = 0;
	private int dialogMode = 0;
	private int dialogId = 1000;
	private int dlgIcon = -1;
	private int uiMessage = 0;
	private int choice = 0;

	/**
	 * Sent by the cancel listener unless OK has set it to 0.
	 */
	private int closeMessage = -1;

	// ------------------------------------------------------------------------------------------

	public Dialog openDialog(Activity parent, int id, int mode, int title, int icon, int choiceIn, int message, Handler handler)
	{
		parentActivity = parent;
		dialogId = id;

		dlgTitle = parentActivity.getString(title);
		dlgIcon = icon;

		uiHandler = handler;
		uiMessage = message;

		choice = choiceIn;
		dialogMode = mode;

		return createDialog(dialogId);
	}
	// -----------------------------------------------------------------------------------

	public Dialog createDialog(int id)
	{
		LayoutInflater inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.radio_box_dialog, null);

		// initFields sets radioGroup, which the OK handler reads through getFields.
		initFields(layout);

		// ---- button Cancel
		Button btnCancel = (Button) layout.findViewById(R.id.button_cancel);
		btnCancel.setText("  " + parentActivity.getString(R.string.menu_nothing));
		btnCancel.setCompoundDrawablesWithIntrinsicBounds(parentActivity.getResources().getDrawable(R.drawable.menu_cancel_ok_icon), null, null, null);

		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.cancel();
			}
		});

		// ---- button OK
		Button btnOk = (Button) layout.findViewById(R.id.button_save);
		btnOk.setText("OK");
		btnOk.setCompoundDrawablesWithIntrinsicBounds(parentActivity.getResources().getDrawable(R.drawable.menu_ok_icon), null, null, null);

		btnOk.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// getFields stores the checked position in choice before it goes into the bundle.
				getFields();

				Bundle bundle = new Bundle();

				bundle.putInt("Choice", choice);

				Message msg = Message.obtain(null, uiMessage);
				msg.setData(bundle);
				uiHandler.sendMessage(msg);
				closeMessage = 0;
				dialog.cancel();
			}
		});

		// ---------------------------------------------------------------------------------------------
		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
		builder.setView(layout);
		builder.setTitle(dlgTitle);
		builder.setIcon(dlgIcon);

		dialog = builder.show();

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// The width is set to 250 dp, converted to pixels by ScreenTools, and applied to the
		// window after show().
		params.width = new ScreenTools().getPixelFromDp(250, parentActivity);

		// ---------------------------------------------------------------------------------------------
		dialog.getWindow().setAttributes(params);
		uiHandler.sendEmptyMessage(203);
		dialog.setCancelable(true);

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				// Only a cancel that does not come from OK sends the close message.
				if (closeMessage != 0)
				{
					uiHandler.sendEmptyMessage(closeMessage);
				}
				dialog.dismiss();
				parentActivity.removeDialog(dialogId);
			}
		});
		return dialog;
	}
	// ---------------------------------------------------------------------------------------------

	private void initFields(View layout)
	{
		int[] array = null;
		// Mode 0 gives five labels and mode 4 gives three.
		switch (dialogMode)
		{
			case 0:
				array = choiceText_mode;
				countBox = array.length;
				break;
			case 4:
				array = choiceText_format;
				countBox = array.length;
				break;
		}

		// Limits countBox to the ten button ids in choiceIndex.
		if (countBox > choiceIndex.length)
		{
			countBox = choiceIndex.length;
		}

		for (int i = 0; i < countBox; i++)
		{
			// Only the first countBox buttons are made visible and given labels.
			Button rb = (Button) layout.findViewById(choiceIndex[i]);
			rb.setVisibility(View.VISIBLE);
			rb.setText(array[i]);
		}
		radioGroup = (RadioGroup) layout.findViewById(R.id.radioGroup_3);
		// choice must be a valid position in choiceIndex.
		radioGroup.check(choiceIndex[choice]);
	}
// ---------------------------------------------------------------------------------------------

// Get selected choice index
	private void getFields()
	{
// --------------------------------------------------------------
		choice = getCheckedId(radioGroup.getCheckedRadioButtonId(), choiceIndex);
	}
// ---------------------------------------------------------------------------------------------

	private int getCheckedId(int id, int[] array)
	{
		// Returns the position of id among the first countBox entries, or 0 when it is not found.
		// For example, in mode 4 with countBox 3, a checked radio_2 returns 1, and no checked
		// button (-1) returns 0.
		int count = 0;
		for (int idx : array)
		{
			if (idx == id)
			{
				return count;
			}
			if (++count >= countBox)
			{
				break;
			}
		}
		return 0;
	}
// ---------------------------------------------------------------------------------------------

}
