/*
 * Asks for a tile layer file name and for one of up to four layers at offsets 0 to 3 from
 * iSettingsLayer. openDialog derives how many layer choices to show (countBox) and the initial
 * choice, then calls createDialog. Each radio click re-reads the choice through getFields and
 * updates the folder suffix label from TileFileTools.addFolder. Save sends a
 * MapFromRectangleSettings with the name and the absolute layer to the handler. A cancel sends
 * closeMessage unless a save has already happened.
 */
package com.mellevia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mellevia.R;
import com.mellevia.Vodilka;
import com.mellevia.structures.MapFromRectangleSettings;
import com.mellevia.tile.TileFileTools;
import com.mellevia.utils.ScreenTools;

//=====================================================================================================
public class TileFileNameDialog {
	/**
	 * Radio ids and their label strings are parallel arrays, where position is the layer offset
	 * from iSettingsLayer.
	 */
	private static final int[] choiceIndex = {
										R.id.radio_layer1,
										R.id.radio_layer2,
										R.id.radio_layer3,
										R.id.radio_layer4,
									};
	private static final int[] choiceText_layer = {
										R.string.download_layer_0, 
										R.string.download_layer_1, 
										R.string.download_layer_2,
										R.string.download_layer_3,
									};
	private Activity parentActivity = null;
	private Handler uiHandler = null;
	private Dialog dialog = null;
	private RadioGroup radioGroup = null;
	private String fileNameBase = "";
	private int dialogId = 1000;
	private int iSettingsLayer = 10;
	private int iDataTipe = 1;
	private int countBox = 0;
	private int choice = 0;
	private int uiMessage = 0;
	private int closeMessage = -1;  // default is cancel
	private EditText  fileNameEdit = null;
	private TextView fileNameAdd = null;

	public Dialog openDialog(
			Activity parent, 
			int dialogId,
			int dataTipe, 
			int rectangleLayer,
			int iSettingsLayer, 
			int saveLayersCount, 
			String fileName, 
			int uiMsg, 
			Handler uiH){

		parentActivity = parent;
		this.dialogId = dialogId;

		iDataTipe = dataTipe;
		fileNameBase = fileName;
		uiHandler = uiH;
		uiMessage = uiMsg;
		this.iSettingsLayer = iSettingsLayer;

		// The offset of the rectangle's layer from the settings layer.
		choice = rectangleLayer - iSettingsLayer;

		// Counts how many of layers iSettingsLayer to +3 fall below saveLayersCount, with a
		// minimum of 1. For example, 10 and 12 give 3, because 12 < 12 fails but 11 < 12 holds.
		// When the global flag is false, only 1 choice is shown.
		if(Vodilka.gbTileSaveRectangleOk){
			if(this.iSettingsLayer+2 < saveLayersCount) countBox = 4;
			else if(this.iSettingsLayer+1 < saveLayersCount) countBox = 3;
			else if(this.iSettingsLayer < saveLayersCount) countBox = 2;
			else countBox = 1;
		}else{
			countBox = 1;
		}
		// An offset outside the shown choices falls back to the first one.
		if(choice < 0 || choice >= countBox){
			choice = 0;
		}
		return createDialog(this.dialogId);
	}
	//--------------------------------------------------------
	public Dialog createDialog(int id) {
		LayoutInflater inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.tile_filename_dialog, null);

		// Only the first countBox buttons are set up here. Click handlers call getFields, which
		// needs fileNameAdd, and that is assigned further down.
		initFields(layout);
		
		Button btnCancel = (Button) layout.findViewById(R.id.button_cancel);
		btnCancel.setText("  "+parentActivity.getString(R.string.menu_nothing));
		btnCancel.setCompoundDrawablesWithIntrinsicBounds(parentActivity.getResources().getDrawable(R.drawable.menu_cancel_ok_icon),null,null,null);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		Button btnOk = (Button) layout.findViewById(R.id.button_save);
		btnOk.setText("  "+parentActivity.getString(R.string.menu_save_shorte));
		btnOk.setCompoundDrawablesWithIntrinsicBounds(parentActivity.getResources().getDrawable(R.drawable.menu_save_icon),null,null,null);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// get fields
				getFields();
				String name = fileNameEdit.getText().toString();
				// An empty name does nothing and leaves the dialog open.
				if(name.isEmpty() == false){
					
					// prepare data
					MapFromRectangleSettings mapFromRectangleSettings = new MapFromRectangleSettings();
					mapFromRectangleSettings.name = name;
					mapFromRectangleSettings.layer = iSettingsLayer + choice;
					Bundle bundle = new Bundle();
					// The receiver must use this exact key string.
					bundle.putSerializable("NapFromRectangleSettings", mapFromRectangleSettings);
					
					Message msg = Message.obtain(null, uiMessage);
					msg.setData(bundle);
					uiHandler.sendMessage(msg);
					// Set before cancel so that the cancel listener sends nothing more.
					closeMessage = 0;
					ScreenTools.hideKeyboard(parentActivity, dialog);
					dialog.cancel();
				}
			}
		});
		
		fileNameEdit = (EditText) layout.findViewById(R.id.filename_Base);
		fileNameEdit.setText(fileNameBase);
		
		fileNameAdd = (TextView) layout.findViewById(R.id.filename_Add);
		// Fills the suffix label for the initial choice.
		getFields();

		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
		builder.setView(layout);
		builder.setTitle(parentActivity.getString(R.string.map_tile_layer_name));
		builder.setIcon(R.drawable.menu_map_store_icon);
		dialog = builder.show();
		uiHandler.sendEmptyMessage(203);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if(closeMessage != 0){
					uiHandler.sendEmptyMessage(closeMessage);
				}
				dialog.dismiss();
				parentActivity.removeDialog(TileFileNameDialog.this.dialogId);
			}
		});
		fileNameEdit.requestFocus();
		// The field gets focus but the soft keyboard is hidden.
		ScreenTools.hideKeyboard(parentActivity, dialog);

		return dialog;
	}
	//--------------------------------------------------------
	private void initFields(View layout){
		for(int i = 0; i < countBox; i++){
			Button rb = (Button)layout.findViewById(choiceIndex[i]);
			rb.setVisibility(View.VISIBLE);
			rb.setText(choiceText_layer[i]);
			// With a single choice, its button is shown but disabled.
			if(countBox <= 1){
				rb.setEnabled(false);
			}else{
				rb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getFields();
					}
				});
			}
		}
		radioGroup = (RadioGroup)layout.findViewById(R.id.radioGroup_layer);
		// Checks the precomputed choice; choice is always within 0 to countBox-1 here.
		radioGroup.check(choiceIndex[choice]);
	}
	//-------------------------------------------------------------------
	private void getFields(){
		choice = getCheckedId(radioGroup.getCheckedRadioButtonId(), choiceIndex);
		fileNameAdd.setText(TileFileTools.addFolder(iDataTipe, iSettingsLayer + choice));
	}
	//-------------------------------------------------------------------
	private int getCheckedId(int checkedRadioButtonId, int[] choices){
		int index = 0;
		for(int ch : choices){
			if(ch == checkedRadioButtonId){
				return index;
			}
			if(++index >= countBox){
				break;
			}
		}
		return 0;
	}
	//-------------------------------------------------------------------
}
