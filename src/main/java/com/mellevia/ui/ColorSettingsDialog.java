/*
 * Lets the user pick one of four colors for each of six map elements and sends the result to a
 * Handler. openDialog stores the parent activity, ids, message code and handler, fills
 * colorSettings from the caller's values and builds the dialog. initFields checks the button that
 * matches each stored index. On OK, getFields converts the checked buttons back into indexes and
 * colorSettings goes out in a Bundle under "ColorSettings". Otherwise cancelling sends
 * closeMessage, and in both cases the cancel listener dismisses the dialog and removes it from the
 * activity.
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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;

import com.mellevia.R;
import com.mellevia.structures.ColorSettings;
import com.mellevia.utils.ScreenTools;

public class ColorSettingsDialog {
	/**
	 * Each array lists one group's buttons in the order red, yellow, green, blue; a ColorSettings
	 * index from 0 to 3 is the position in the matching array, so index 2 checks the green button.
	 */
	private static final int[] colorIndex_Position = {R.id.radio_red_position, R.id.radio_yellow_position, R.id.radio_green_position, R.id.radio_blue_position};
	private static final int[] colorIndex_Point = {R.id.radio_red_point, R.id.radio_yellow_point, R.id.radio_green_point, R.id.radio_blue_point};
	private static final int[] colorIndex_MapPoint = {R.id.radio_red_map_point, R.id.radio_yellow_map_point, R.id.radio_green_map_point, R.id.radio_blue_map_point};
	private static final int[] colorIndex_FixPoint = {R.id.radio_red_fix_point, R.id.radio_yellow_fix_point, R.id.radio_green_fix_point, R.id.radio_blue_fix_point};
	private static final int[] colorIndex_Route = {R.id.radio_red_route, R.id.radio_yellow_route, R.id.radio_green_route, R.id.radio_blue_route};
	private static final int[] colorIndex_Track = {R.id.radio_red_track, R.id.radio_yellow_track, R.id.radio_green_track, R.id.radio_blue_track};
	
	private ColorSettings colorSettings = null;
	private int dialogId = 1000;
	private int dlgIcon = -1;
	private int uiMessage = 0;
	private Activity parentActivity = null;
	private String dlgTitle = "";
	private Dialog dialog = null;
	private Handler uiHandler = null;
	
	private RadioGroup radioGroupPosition;
	private RadioGroup radioGroupPoint;
	private RadioGroup radioGroupMapPoint;
	private RadioGroup radioGroupFixPoint;
	private RadioGroup radioGroupRoute;
	private RadioGroup radioGroupTrack;
	
	/**
	 * -1 until OK is pressed, then 0; the cancel listener sends it as an empty message unless it
	 * is 0, so closing without OK reports -1.
	 */
	private int closeMessage = -1;
	
	public ColorSettingsDialog(){
		dialogId = 1000;
		dlgIcon = -1;
		uiMessage = 0;
		parentActivity = null;
		dlgTitle = "";
		dialog = null;
		uiHandler = null;
		colorSettings = new ColorSettings();
		closeMessage = -1;
	}
	
	/**
	 * Sets the state that createDialog reads, so it must run first; colorSettings is both the
	 * instance the groups start from and the one sent back.
	 */
	public Dialog openDialog(Activity parent, int id, int titleId, int iconId, ColorSettings color, int message, Handler Handler){
		parentActivity = parent;
		dialogId = id;
		dlgTitle = parentActivity.getString(titleId);
		dlgIcon = iconId;
		uiHandler = Handler;
		uiMessage = message;
		
		colorSettings.set(color);
		
		return createDialog(dialogId); 
	}


	public Dialog createDialog(int id) {
		
		LayoutInflater inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.color_settings_dialog, null);
		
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
            	// The checked buttons are read only at this point, so changing radios and then
            	// cancelling leaves colorSettings as it was loaded.
            	getFields();
				Bundle bundle = new Bundle();
				bundle.putSerializable( "ColorSettings", colorSettings );
				
				Message msg = Message.obtain(null, uiMessage );
				msg.setData(bundle);
				uiHandler.sendMessage(msg);			
				// Marks the choice as delivered before cancel() runs the cancel listener, which
				// then skips the close message.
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
        // The window width is replaced after show() with 250 passed through
        // ScreenTools.getPixelFromDp.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = new ScreenTools().getPixelFromDp(250, parentActivity); 
        dialog.getWindow().setAttributes(lp);
         
        uiHandler.sendEmptyMessage(203);
        
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new OnCancelListener() {
	        @Override
	        public void onCancel(DialogInterface dialog) {
	            // closeMessage is 0 once the colors were confirmed
	            if(closeMessage != 0)
	            	uiHandler.sendEmptyMessage(closeMessage);
	            dialog.dismiss();
	            // This cleanup runs for the Cancel button, OK and the back key alike, since all
	            // three end in cancel().
	            parentActivity.removeDialog(dialogId);
	            }
	        });
        
        return dialog;
	}
	
	private void initFields(View layout){
        // colors
        radioGroupPosition = (RadioGroup) layout.findViewById(R.id.radioGroup_position); 
        radioGroupPoint = (RadioGroup) layout.findViewById(R.id.radioGroup_point);
        radioGroupMapPoint = (RadioGroup) layout.findViewById(R.id.radioGroup_map_point);
        radioGroupFixPoint = (RadioGroup) layout.findViewById(R.id.radioGroup_fix_point);
        radioGroupRoute = (RadioGroup) layout.findViewById(R.id.radioGroup_route);
        radioGroupTrack = (RadioGroup) layout.findViewById(R.id.radioGroup_track);
         
        // Every stored index must be between 0 and 3; a larger or negative value throws when it
        // indexes the array.
        radioGroupPosition.check(colorIndex_Position[colorSettings.positionColorIndex]);
        radioGroupPoint.check(colorIndex_Point[colorSettings.wayPointColorIndex]);
        radioGroupMapPoint.check(colorIndex_MapPoint[colorSettings.mapPointColorIndex]);
        radioGroupFixPoint.check(colorIndex_FixPoint[colorSettings.fixPointColorIndex]);
        radioGroupRoute.check(colorIndex_Route[colorSettings.routeColorIndex]);
        radioGroupTrack.check(colorIndex_Track[colorSettings.trackColorIndex]);
	}

	private void getFields(){
	   	// Each group is mapped back by position, so checking the blue route button stores
	   	// routeColorIndex 3.
	   	colorSettings.positionColorIndex = getCheckedColorId(radioGroupPosition.getCheckedRadioButtonId(), colorIndex_Position);
	   	colorSettings.wayPointColorIndex = getCheckedColorId(radioGroupPoint.getCheckedRadioButtonId(), colorIndex_Point);
	   	colorSettings.mapPointColorIndex = getCheckedColorId(radioGroupMapPoint.getCheckedRadioButtonId(), colorIndex_MapPoint);
	   	colorSettings.fixPointColorIndex = getCheckedColorId(radioGroupFixPoint.getCheckedRadioButtonId(), colorIndex_FixPoint);
	   	colorSettings.routeColorIndex = getCheckedColorId(radioGroupRoute.getCheckedRadioButtonId(), colorIndex_Route);
		colorSettings.trackColorIndex = getCheckedColorId(radioGroupTrack.getCheckedRadioButtonId(), colorIndex_Track);
	}

	/**
	 * Returns the position of boxId in box, or box.length (4) when nothing matches, as when a
	 * group has no checked button and getCheckedRadioButtonId gives -1.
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
