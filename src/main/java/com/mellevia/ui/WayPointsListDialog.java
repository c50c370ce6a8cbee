/*
 * Shows a dialog listing waypoint names read from a WayPointController, lets the user pick one,
 * and reports the pick to the caller through a Handler message. openDialog stores the caller's
 * settings, loadPointsList reads the names into itemData and builds pointsList and its adapter,
 * and createDialog inflates the layout and wires the buttons and list to that shared state. The
 * selection lives in chosenPointName and chosenPointId, which the list clicks update and
 * sendSelected reads. A pick is sent as message uiMessage with the name under "pointName"; a
 * cancel with no pick sends closeMessage unless it is zero.
 */
package com.mellevia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mellevia.R;
import com.mellevia.controllers.WayPointController;
import com.mellevia.controllers.WayPointRecord;

public class WayPointsListDialog {
/**
 * Raw point names, sized to the controller's count, but only the first listPointsCount slots are
 * filled.
 */
private ItemPointData[] itemData = null;
/**
 * Display items: padded point names, or a single placeholder row when no point was read.
 */
private Item[] pointsList = null;
private String chosenPointName = "";
private String dlgTitle = "File manager";
private String buttonName = "Go To";
/**
 * Index into both itemData and pointsList, or -1 when no listed point is selected.
 */
private int chosenPointId = -1;
private int dialogId = 1000;
private int dlgIcon = -1;
private int uiMessage = 0;
private int allPointsCount = 0;
private int listPointsCount = 0;
/**
 * Sent to uiHandler on cancel unless it is zero; sendSelected sets it to zero so the cancel that
 * follows a pick sends nothing more.
 */
private int closeMessage = -1;
private EditText pointNameEdit = null;
private Button functionButton = null;
private boolean editPointName = false; 

private Activity parentActivity = null;
private Dialog dialog = null;
private Handler uiHandler = null;
private ListAdapter adapter = null;
private ListView pointsView = null;
private WayPointController waypointController = null;


public Dialog openDialog( Activity parent,  				
		  		Integer dialogIdx,
		  		Integer title,
				Integer icon,
				Integer buttonId,
				boolean editText,
				WayPointController wpc,
				String pointNameCurrent,
				int message, 
		  		final Handler	handler){
	// Only the first activity passed in is kept; later calls with another activity still use the
	// first one.
	if( parentActivity == null ){
		parentActivity = parent;
	}
	dialogId = dialogIdx;
	// title and buttonId are string resource ids, resolved to text here.
	dlgTitle = parentActivity.getString(title);
	dlgIcon = icon;
	buttonName = parentActivity.getString(buttonId);
	editPointName = editText;
	chosenPointName = pointNameCurrent;
	uiHandler = handler;
	uiMessage = message;
	waypointController = wpc;
	// This count caps how many records loadPointsList reads.
	allPointsCount = waypointController.GetPointsCount();
	if(chosenPointName.isEmpty()){
		chosenPointName = parentActivity.getString(R.string.no_selected_point);
	}
	// Must run before createDialog, which reads pointsList, adapter and chosenPointId.
	loadPointsList();
	return createDialog( dialogId);
}

/**
 * Reads at most allPointsCount records, stopping early if GetNextPoint returns false, so
 * listPointsCount may be smaller than itemData's length. chosenPointId is cleared here and set
 * again only if the current name is found in the list.
 */
private void loadPointsList(){
	pointsList = null;
	itemData = new ItemPointData[allPointsCount];
	chosenPointId = -1;
	listPointsCount = 0; 
	// Restarts the controller's iteration so the GetNextPoint calls below begin at the first
	// record.
	waypointController.startGetAllPoints();
	for( int i_item=0; i_item < allPointsCount; i_item++ ){
		WayPointRecord aRec = new WayPointRecord();
		if( !waypointController.GetNextPoint( aRec ) ){
			break;
		}
		itemData[listPointsCount] = new ItemPointData();
		// A case-sensitive exact match with the current name preselects that row.
		if( aRec.id.equals(chosenPointName)){
			chosenPointId = listPointsCount;
		}
		itemData[listPointsCount++].name = aRec.id;
	}
	if( chosenPointId < 0 ){
		chosenPointName = parentActivity.getString(R.string.no_selected_point);
	}
	if(listPointsCount > 0){
		pointsList = new Item[listPointsCount];
		for(int i_item = 0; i_item < listPointsCount; i_item++){
			// "%-9s" pads names on the right to at least 9 characters, so "A1" gets seven trailing
			// spaces; longer names are not cut.
			pointsList[i_item] = new Item( String.format("%-9s", itemData[i_item].name), -1);
		}	
	} else {
		// The placeholder keeps the list from being empty; listPointsCount stays 0, so
		// sendSelected then sends an empty name.
		pointsList = new Item[1];
		pointsList[0] = new Item(parentActivity.getString(R.string.no_points_in_list), R.drawable.warning_icon);
	}
	//List view adapter itself
	adapter = new ArrayAdapter<Item>(parentActivity, android.R.layout.select_dialog_item, android.R.id.text1, pointsList){
		@Override
		public View getView(int position, 
				View convertView, 
				ViewGroup parent) {
			View v = null;
			if( position < pointsList.length){
				v = super.getView(position, convertView, parent); 
				TextView tv = (TextView) v.findViewById(android.R.id.text1);
				// Only the placeholder carries an icon; point rows use -1 and get no drawable.
				if(pointsList[position].icon >= 0){
					tv.setCompoundDrawablesWithIntrinsicBounds(pointsList[position].icon, 0, 0, 0);
				}
				// Converts 5 dp to pixels with rounding: at density 1.5, 7.5 + 0.5 gives 8.
				int dp5 = (int) (5 * parentActivity.getResources().getDisplayMetrics().density + 0.5f);
				tv.setCompoundDrawablePadding(dp5);
			}
			return v;
		}
	};
}

public Dialog createDialog( int id ){
	// Dismisses any earlier dialog so at most one is open.
	if( dialog != null ){
		dialog.dismiss();
		dialog = null;
	}
	LayoutInflater inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	View layout = inflater.inflate(R.layout.route_points_dialog,	null);
    // Set close button and its callback
	Button cancelButton = (Button)layout.findViewById(R.id.button_cancel);
	cancelButton.setText("  "+parentActivity.getString(R.string.menu_nothing));
	Drawable cancelImage = parentActivity.getResources().getDrawable(R.drawable.menu_cancel_ok_icon);
	cancelButton.setCompoundDrawablesWithIntrinsicBounds(cancelImage, null, null, null);
	cancelButton.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.cancel();
		}
	});
    // Set point name and its callback
	pointNameEdit = (EditText)layout.findViewById(R.id.point_name);
	pointNameEdit.setText(chosenPointName);
	if( !editPointName ){
		// With no input type and no focus, the field only displays the name.
		pointNameEdit.setInputType(InputType.TYPE_NULL);
		pointNameEdit.setFocusable(false);
	}
    // Set list function button and its callback
	functionButton = (Button)layout.findViewById(R.id.button_function);
	functionButton.setText(buttonName);
	// The button stays disabled until a listed point is chosen; the name is also compared,
	// ignoring case, with the "no selected point" text.
	if( chosenPointName.equalsIgnoreCase(parentActivity.getString(R.string.no_selected_point))
			|| chosenPointId < 0 ){
		functionButton.setEnabled(false);
		functionButton.setTextColor(Color.GRAY);
	} else {
		functionButton.setEnabled(true);
		functionButton.setTextColor(Color.BLACK);
	}
	functionButton.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			sendSelected();
		}
	});
    // Set list of points and its callbacks
	pointsView = (ListView) layout.findViewById(R.id.points_list);
	pointsView.setBackgroundColor(Color.WHITE);
	pointsView.setCacheColorHint(Color.WHITE);
 	AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
	builder.setView(layout);
	if(pointsList == null ){
		dialog = builder.create();
	} else {
	 	builder.setTitle(dlgTitle);
		builder.setIcon(dlgIcon);
		// Click listener of single point
		pointsView.setAdapter(adapter);
		// Scrolls the list so the preselected row is visible.
		if(chosenPointId >= 0 ){
			pointsView.setSelection(chosenPointId);
		}
		pointsView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int which, long arg3) {
				// This is the padded display name, so the field shows trailing spaces, while
				// sendSelected sends the unpadded itemData name. Tapping the placeholder also
				// enables the button, and a send then gives an empty name.
				chosenPointName = pointsList[which].name;
				chosenPointId = which;
				pointNameEdit.setText(chosenPointName);
				functionButton.setEnabled(true);
				functionButton.setTextColor(Color.BLACK);
			}
		});
		// Long press on list
		pointsView.setOnItemLongClickListener(new OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int which, long arg3) {
				// A long press selects and sends in one step, whatever the button state.
				chosenPointId = which;
				sendSelected();
				return true;
			}
		});
		dialog = builder.show();
        uiHandler.sendEmptyMessage(203); 
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		    public void onCancel(DialogInterface dialog) {
				// closeMessage starts at -1, so a plain cancel sends -1 to the handler.
				if( closeMessage != 0 ){
					uiHandler.sendEmptyMessage(closeMessage);
				}
		        dialog.dismiss();
		        // Drops the activity's managed dialog under dialogId so the next show builds a new
		        // one.
		        parentActivity.removeDialog(dialogId);
		    }
		});
	}
	return dialog;
}

private void sendSelected() {
	Message msg = Message.obtain( null, uiMessage );
	Bundle b = new Bundle();
	// With points listed, chosenPointId must be a valid index here: the button enables and a long
	// press sets it only once a row is picked.
	if(listPointsCount > 0){
		b.putString("pointName", itemData[chosenPointId].name );
	} else {
		b.putString("pointName", "");
	}
	msg.setData(b);
	uiHandler.sendMessage(msg);
	// Zero stops the cancel below from also sending closeMessage.
	closeMessage = 0;
	dialog.cancel();
}

//Interly used classes
//ItemPointData and Item
private class ItemPointData {
	String name = "";
}

/**
 * ArrayAdapter shows the text that toString returns.
 */
private class Item {
	public String name;
	public int icon;
	public Item(String name, Integer icon) {
		this.name = name;
		this.icon = icon;
	}

	@Override
	public String toString() {
		return name;
	}
}
	
}
