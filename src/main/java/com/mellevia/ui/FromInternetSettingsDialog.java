/*
 * Lets the user pick a tile source and a map type through two radio groups and returns the choice
 * to a Handler. openDialog loads the passed settings. createDialog inflates the layout, checks the
 * stored buttons and wires each source button to checkEnable, which disables map types that source
 * lacks and moves the check to a supported one. OK reads the checked positions back into settings,
 * derives the combined type with TileTools and posts the settings as a Serializable. Cancel or
 * back only closes the dialog, sending closeMessage unless OK already ran.
 */
package com.mellevia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mellevia.R;
import com.mellevia.structures.FromInternetSettings;
import com.mellevia.tile.TileTools;
import com.mellevia.utils.ScreenTools;

// From Internet Settings Dialog
public class FromInternetSettingsDialog {
	
	/**
	 * The position in this array is the source index stored in settings.iFromDownload: 0 Google, 1
	 * Microsoft, 2 Yandex, 3 Open street, matching the cases in checkEnable.
	 */
	private static final int[] settingIndexFrom = 
			      { R.id.radio_from_google, 
							R.id.radio_from_microsoft, 
							R.id.radio_from_yandex, 
							R.id.radio_from_open_street }; 
	/**
	 * The position here is the type index stored in iDataTipeBase: 0 photo, 1 road, 2 hybrid, 3
	 * relief. checkEnable never disables index 1, so it serves as the fallback.
	 */
	private static final int[] settingIndexTipe = 
			      { R.id.radio_tipe_photo, 
							R.id.radio_tipe_road, 
							R.id.radio_tipe_hybrid,
							R.id.radio_tipe_relief}; 
	private RadioGroup radioGroupSettingsFrom;
	private RadioGroup radioGroupSettingsTipe;

	private Activity parentActivity = null;
	private String dlgTitle = "";
	private int dialogId = 1000;
	private int dlgIcon = -1;
  private int uiMessage = 0;
  /**
   * Sent on cancel unless OK has set it to 0.
   */
  private int closeMessage = -1;
	private Dialog dialog = null;
  private Handler uiHandler = null;

  /**
   * The dialog edits its own settings instance, filled by set in openDialog, and sends that
   * instance when OK is pressed.
   */
  private FromInternetSettings settings = new FromInternetSettings();
  private RadioButton btnPhoto = null;
  private RadioButton btnRelief = null;
  private RadioButton btnHibrid = null;

  public Dialog openDialog(Activity Parent, int id, int title, int icon, FromInternetSettings dataSettings, int Message, Handler Handler) {
		parentActivity = Parent;
		dialogId = id;
		dlgTitle = parentActivity.getString(title);
		dlgIcon = icon;
		uiHandler = Handler;
		uiMessage = Message;
		settings.set(dataSettings);
		return createDialog(dialogId);
	}

	public Dialog createDialog(int id) {
		//Inflate the dialog from XML
		View layout = ((LayoutInflater)parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.from_internet_settings_dialog, null);
		initFields(layout);
		RadioButton btnGoogle = (RadioButton)layout.findViewById(R.id.radio_from_google);
		btnGoogle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each source button passes its own index with the current type index, so
				// checkEnable can disable unsupported types and move the check off a disabled one.
				checkEnable(0, getCheckedBoxId(radioGroupSettingsTipe.getCheckedRadioButtonId(), settingIndexTipe));
			}
		});
		RadioButton btnMS = (RadioButton)layout.findViewById(R.id.radio_from_microsoft);
		btnMS.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkEnable(1, getCheckedBoxId(radioGroupSettingsTipe.getCheckedRadioButtonId(), settingIndexTipe));
			}
		});
		RadioButton btnYandex = (RadioButton)layout.findViewById(R.id.radio_from_yandex);
		btnYandex.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkEnable(2, getCheckedBoxId(radioGroupSettingsTipe.getCheckedRadioButtonId(), settingIndexTipe));
			}
		});
		RadioButton btnOsm = (RadioButton)layout.findViewById(R.id.radio_from_open_street);
		btnOsm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkEnable(3, getCheckedBoxId(radioGroupSettingsTipe.getCheckedRadioButtonId(), settingIndexTipe));
			}
		});
		// Cancel button
		Button btnCancel = (Button)layout.findViewById(R.id.button_cancel);
		btnCancel.setText("  "+ parentActivity.getString(R.string.menu_nothing));
		btnCancel.setCompoundDrawablesWithIntrinsicBounds(parentActivity.getResources().getDrawable(R.drawable.menu_cancel_ok_icon), null, null, null);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
      dialog.cancel();
		}
		});
		Button btnOk = (Button)layout.findViewById(R.id.button_save);
		btnOk.setText("OK");
		btnOk.setCompoundDrawablesWithIntrinsicBounds(parentActivity.getResources().getDrawable(R.drawable.menu_ok_icon), null, null, null);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			// Reads the checked buttons back into settings before serializing, so the message
			// carries the current choice.
			getFields();
	  	Bundle bundle = new Bundle();
	    bundle.putSerializable("FromInternetSettings", settings);
	    Message msg = Message.obtain(null, uiMessage);
		  msg.setData(bundle);
	    uiHandler.sendMessage(msg);
	    // Setting closeMessage to 0 before cancel stops the cancel listener from sending the close
	    // message.
	    closeMessage = 0;
	    dialog.cancel();
		}
		});
    AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
		builder.setView(layout);
		builder.setTitle(dlgTitle);
		builder.setIcon(dlgIcon);
  	dialog = builder.show();
  	WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
  	// Sets the dialog window to 276 dp wide, converted to pixels by ScreenTools, after show().
  	lp.width = new ScreenTools().getPixelFromDp(276, parentActivity);
  	dialog.getWindow().setAttributes(lp);
		uiHandler.sendEmptyMessage(203);
  	dialog.setCancelable(true);
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      public void onCancel(DialogInterface dialog) {
        if (closeMessage != 0) {
          uiHandler.sendEmptyMessage(closeMessage);
        }
        dialog.dismiss();
        parentActivity.removeDialog(dialogId);
        // Cancelling also clears any requested screen orientation on the Activity.
        parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
      }
    });
		return dialog;
  }

	private void initFields(View layout) {
    // get data to fields
		btnPhoto = (RadioButton)layout.findViewById(R.id.radio_tipe_photo);
		btnRelief = (RadioButton)layout.findViewById(R.id.radio_tipe_relief);
		btnHibrid = (RadioButton)layout.findViewById(R.id.radio_tipe_hybrid);
		radioGroupSettingsFrom = (RadioGroup)layout.findViewById(R.id.radioGroup_from_internet_settings);
    // The stored indexes select ids from the arrays directly, so values outside 0..3 throw
    // ArrayIndexOutOfBoundsException here.
    radioGroupSettingsFrom.check(settingIndexFrom[settings.iFromDownload]);
		radioGroupSettingsTipe = (RadioGroup)layout.findViewById(R.id.radioGroup_tipe_internet_settings);
    radioGroupSettingsTipe.check(settingIndexTipe[settings.iDataTipeBase]);
    // Applies the same rules as a source click, so stored settings with an unsupported type are
    // corrected before the user sees them.
    checkEnable(settings.iFromDownload, settings.iDataTipeBase);
	}

	/**
	 * For each source, enables the supported types and, when iDataTipe is one it disables, checks
	 * a supported type instead. Microsoft with relief (3) moves to hybrid (2); the other sources
	 * move to road (1). For example, Yandex with hybrid takes case 2, iDataTipe 2 matches, and
	 * road becomes checked.
	 */
	private void checkEnable(int iDataFrom, int iDataTipe) {
    // check valid recurces
    switch (iDataFrom) {
  	case 0:  // Google
			btnPhoto.setEnabled(true);
			btnRelief.setEnabled(true);
			btnHibrid.setEnabled(false);
			if (iDataTipe == 2) {
	      radioGroupSettingsTipe.check(settingIndexTipe[1]);
			}
  	  break;
  	
  	case 1: // Microsoft
			btnPhoto.setEnabled(true);
			btnHibrid.setEnabled(true);
			btnRelief.setEnabled(false);
			if (iDataTipe == 3) {
	      radioGroupSettingsTipe.check(settingIndexTipe[2]);
			}
  	  break;
  	
  	case 2: // Yandex
			btnPhoto.setEnabled(true);
			btnHibrid.setEnabled(false);
			btnRelief.setEnabled(false);
			if (iDataTipe == 2 || iDataTipe == 3) {
	      radioGroupSettingsTipe.check(settingIndexTipe[1]);
			}
  	  break;
  	  
  	// Any source index other than 0, 1 or 2 takes this branch, which leaves only road enabled.
  	default: // Open street
			btnPhoto.setEnabled(false);
			btnHibrid.setEnabled(false);
			btnRelief.setEnabled(false);
			if (iDataTipe == 0 || iDataTipe == 2 || iDataTipe == 3) {
	      radioGroupSettingsTipe.check(settingIndexTipe[1]);
			}
  	  break;
    }
	}

	private void getFields() {
		TileTools tileTools = new TileTools();
		// get radio layer settings
		settings.iFromDownload = getCheckedBoxId(radioGroupSettingsFrom.getCheckedRadioButtonId(), settingIndexFrom);
		settings.iDataTipeBase = getCheckedBoxId(radioGroupSettingsTipe.getCheckedRadioButtonId(), settingIndexTipe);
		// TileTools derives the combined type from the source and base type pair; the two base
		// indexes stay as the user chose them.
		settings.iDataTipe = tileTools.GetFromInternetDataTipe(settings.iFromDownload, settings.iDataTipeBase);
	}

	/**
	 * Returns the position of boxId in box, or box.length when it is absent, for example 4 when
	 * getCheckedRadioButtonId returns -1 because nothing is checked.
	 */
	private int getCheckedBoxId(int boxId, int[] box) {
		int index = 0;
		for (int i : box) {
			if(i == boxId) return index;
			index++;
		}
		return index;
	}

}
