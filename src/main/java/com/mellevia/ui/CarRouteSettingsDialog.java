/*
 * Shows a choice of road mode and toll option for car routes and reports the result to a Handler.
 * openDialog stores the parent activity, ids, handler and message code, fills routeSettings from
 * the caller's settings and builds the dialog. initFields checks the radio buttons that match the
 * stored indexes. On OK, getFields turns the checked buttons back into indexes and routeSettings
 * is sent in a Bundle. The cancel listener runs on every close: it sends closeMessage unless OK
 * was pressed, removes the dialog and sets the activity's requested orientation back to
 * unspecified.
 */
package com.mellevia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;

import com.mellevia.R;
import com.mellevia.structures.CarRouteSettings;
import com.mellevia.utils.ScreenTools;

public class CarRouteSettingsDialog {
/**
 * The position in each array is the value stored in CarRouteSettings: roadMode 0 is the pedestrian
 * button and 1 the car button; roadToll 0 is free and 1 is toll.
 */
private static final int[] settingIndex_mode = {R.id.radio_road_pedestrian, R.id.radio_road_car};
private static final int[] settingIndex_toll = {R.id.radio_road_free, R.id.radio_road_toll};		
	
	private CarRouteSettings routeSettings = null;
	private Activity parentActivity = null;
	private String dlgTitle = "";
	private int dialogId = 1000;
	private int dlgIcon = -1;
	private int uiMessage = 0;
	/**
	 * Starts at -1 and becomes 0 only when OK is pressed; the cancel listener sends it as an empty
	 * message whenever it is not 0, so a plain cancel reports -1.
	 */
	private int closeMessage = -1;
	
	private Dialog dialog = null;
	private Handler uiHandler = null;

	private RadioGroup radioGroupMode;
	private RadioGroup radioGroupToll;
	
	public CarRouteSettingsDialog(){
		parentActivity = null;
		dlgTitle = "";
		dialogId = 1000;
		dlgIcon = -1;
		uiMessage = 0;
		closeMessage = -1;
		
		dialog = null;
		uiHandler = null;
		
		routeSettings = new CarRouteSettings();
	}
	
	/**
	 * Must run before createDialog, which reads the parentActivity, uiHandler and routeSettings
	 * values set here.
	 */
	public Dialog openDialog(Activity parent, int id, int titleId, int iconId, CarRouteSettings carSettings, int message, Handler Handler){
		parentActivity = parent;
		dialogId = id;
		dlgTitle = parentActivity.getString(titleId);
		dlgIcon = iconId;
		uiHandler = Handler;
		uiMessage = message;
		
		routeSettings.set(carSettings);
		
		return createDialog(dialogId); 
	}


	public Dialog createDialog(int id) {
		
		LayoutInflater inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.carroute_settings_dialog, null);
		
        // fields
        initFields(layout);
        
        // nothing Button
        Button btnCancel = (Button) layout.findViewById(R.id.button_cancel);
        btnCancel.setText("  "+parentActivity.getString(R.string.menu_nothing));
        btnCancel.setCompoundDrawablesWithIntrinsicBounds(parentActivity.getResources().getDrawable(R.drawable.menu_cancel_ok_icon), null, null, null);
        btnCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	dialog.cancel();
            	}
        	}); 
        
        // OK Button
        Button btnOk = (Button) layout.findViewById(R.id.button_save);
        btnOk.setText("OK");
        btnOk.setCompoundDrawablesWithIntrinsicBounds(parentActivity.getResources().getDrawable(R.drawable.menu_ok_icon), null, null, null);
        btnOk.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// Reads the radio groups back into routeSettings before it is serialized, so the
            	// message carries the user's choice rather than the values passed to openDialog.
            	getFields();
				Bundle bundle = new Bundle();
				bundle.putSerializable( "CarRouteSettings", routeSettings );
				
				Message msg = Message.obtain(null, uiMessage );
				msg.setData(bundle);
				uiHandler.sendMessage(msg);			
				// Set before cancel() so the cancel listener does not also send a close message.
				closeMessage = 0;
            	dialog.cancel();
            	}
        	}); 
        
        // dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);	        
        builder.setView(layout);
        builder.setTitle(dlgTitle);
        builder.setIcon(dlgIcon);

        dialog = builder.show();  
        // The width is replaced after show(), once the window exists, with 276 passed through
        // ScreenTools.getPixelFromDp; the height stays as the builder made it.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = new ScreenTools().getPixelFromDp(276, parentActivity); 
        dialog.getWindow().setAttributes(lp);
         
        uiHandler.sendEmptyMessage(203);
        
        dialog.setCancelable(true);
        // Both buttons and the back key end in cancel(), so this listener is the single place
        // where closing is handled.
        dialog.setOnCancelListener(new OnCancelListener() {
	        @Override
	        public void onCancel(DialogInterface dialog) {
	            // closeMessage is 0 once the settings were confirmed
	            if(closeMessage != 0)
	            	uiHandler.sendEmptyMessage(closeMessage);
	            dialog.dismiss();
	            parentActivity.removeDialog(dialogId);
	            parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	            }
	        });
        
        return dialog;
	}
	
	private void initFields(View layout){
        // road mode and toll
         
        radioGroupMode = (RadioGroup) layout.findViewById(R.id.radioGroup_roadMode);  
        radioGroupToll = (RadioGroup) layout.findViewById(R.id.radioGroup_roadToll);
        
        // roadMode and roadToll must be 0 or 1; any other value indexes past the arrays and
        // throws.
        radioGroupMode.check(settingIndex_mode[routeSettings.roadMode]);
        radioGroupToll.check(settingIndex_toll[routeSettings.roadToll]);
	}

	private void getFields(){
	   	routeSettings.roadMode = getCheckedColorId(radioGroupMode.getCheckedRadioButtonId(), settingIndex_mode);
		routeSettings.roadToll = getCheckedColorId(radioGroupToll.getCheckedRadioButtonId(), settingIndex_toll);
	}

	/**
	 * Linear search that returns the position of boxId in box; if no button matches, for example
	 * when an empty group gives -1, the result equals box.length, here 2.
	 */
	private int getCheckedColorId(int boxId, int[] box){
		int i = 0;
		for(int item : box){
			if(item == boxId)
				break;
			i++;
		}
		return i;
	}
}
