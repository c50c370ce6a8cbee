/*
 * Shows the active route's waypoints as a selectable list and reports the picked point's route
 * index to a Handler. openDialog stores its arguments, resolves the reference point's name and
 * runs loadPointsList, then calls createDialog. loadPointsList reads every point from the
 * RouteController, skips invalid positions and short, straight, auto-named points, and labels each
 * row with a turn icon and a leg distance. itemData maps list positions back to route indices, and
 * chosenPointId holds a route index until loadPointsList turns it into a list position. A tap only
 * changes the selection; the function button or a long press sends the choice and closes the
 * dialog.
 */
package com.mellevia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mellevia.R;
import com.mellevia.controllers.RouteController;
import com.mellevia.controllers.WayPointRecord;
import com.mellevia.utils.CalculatorGeo;
import com.mellevia.utils.Icons;

import java.util.Locale;

//=====================================================================================================
public class RoutePointsDialog {
	private static final String TAG = "F_ROUTE";

	/**
	 * Per-row data: index is the route index, and distance is stored on a row when the next kept
	 * point is read.
	 */
	private class ItemPointData{
		int index;
		String name;
		int turnIcon;
		float distance;
		ItemPointData(){
			index = -1;
			name = "";
			turnIcon = R.drawable.unknown_icon;
			distance = 0;
		}
	}
	/**
	 * Row label and turn icon; toString supplies the text that ArrayAdapter draws.
	 */
	private class Item {
		public String name; 
		public int icon;
		public Item(String aName, Integer anIcon){
			name = aName;
			icon = anIcon;
		}
		@Override
		public String toString(){
			return name;
		}
	}
	
	private ItemPointData[] itemData = null;
	private Item[] pointsList = null;
	private String chosenPointName = "";
	private int chosenPointId = -1;  // chosenPointName index in items
	private EditText pointNameEdit = null;
	private Button functionButton = null;
	private String dlgTitle = "File manager";
	private String buttonName = "Go To";
	private boolean editPointName = false;
	private Activity parentActivity = null;
	private int dialogId = 1000;
	private Dialog dialog = null;
	private Handler uiHandler = null;
	private int uiMessage = 0;
	private ListAdapter adapter = null;
	private ListView pointsView = null;
	private RouteController routeController = null;
	private int allPointsCount = 0;
	private int listPointsCount = 0;
	private boolean bNavy = false;  // default is kilometers, not nautical miles
	/**
	 * The cancel listener sends this to the handler unless it is 0, so a plain cancel sends -1 and
	 * sendSelected sets it to 0.
	 */
	private int closeMessage = -1;  // default is cancel
	//--------------------------------------------------------
	public Dialog openDialog(Activity parent, Integer dialogId, Integer dlgTitleId, Integer buttonNameId, boolean editPointNameFlag, RouteController aRouteController, Integer referencePoint, boolean aNavy, int uiMsg, Handler uiH){
		parentActivity = parent;
		this.dialogId = dialogId;
		dlgTitle = parentActivity.getString(dlgTitleId);
		buttonName = parentActivity.getString(buttonNameId);
		editPointName = editPointNameFlag;
		chosenPointId = referencePoint;
		uiHandler = uiH;
		uiMessage = uiMsg;
		bNavy = aNavy;
		routeController = aRouteController;
    	allPointsCount = routeController.GetActiveSize();
		// get reference point name
    	chosenPointName = parentActivity.getString(R.string.no_selected_point);
		// A negative reference point keeps the placeholder name.
		if(chosenPointId >= 0){
			getChosenName(chosenPointId);
		}
		loadPointsList();
		return createDialog(this.dialogId);
	}
	//--------------------------------------------------------
	private void getChosenName(int index) {
		WayPointRecord aRec = new WayPointRecord();
		// The name changes only if the controller fills the record.
		if(routeController.GetPoint(index, aRec)){
			chosenPointName = aRec.id;
		}
	}
	private void loadPointsList() {
    	CalculatorGeo calculatorGeo = new CalculatorGeo();
		pointsList = null;
		// Sized for every route point, but only the first listPointsCount slots are filled,
		// because skipped points leave the tail null.
		itemData = new ItemPointData[allPointsCount];

		WayPointRecord aRec = null;
		WayPointRecord aRecPrev = null;
		// The threshold is in kilometres: 0.01 (10 m) for routes under 100 points, otherwise 0.05
		// (50 m).
		double minDist = 0.01;
		if(allPointsCount < 100){
			minDist = 0.01;
		}else{
			minDist = 0.05;
		}
		listPointsCount = 0;
		// The reference arrives as a route index; chosenPointId is reset so that it becomes a list
		// position only if that point is kept.
		int chosenId = chosenPointId;
		chosenPointId = -1;
		aRecPrev = new WayPointRecord();
		for(int el = 0; el < allPointsCount; el++){
			aRec = new WayPointRecord();
			// Reading stops at the first point the controller cannot supply.
			if(!routeController.GetPoint(el, aRec)){
				break;
			}
			// Points with an invalid position are dropped without taking a list slot.
			if(aRec.ptGeog.isValid()){
				if(listPointsCount > 0){
					// The distance read from this record is written onto the previous kept row,
					// not onto this one.
					double distance = (double)aRec.distance / 1000.0;
					if(listPointsCount > 1){
						// Turns are computed only from the third kept point on, using the headings
						// of the last kept point and this one, so the start row keeps its start
						// icon.
						int turnIcon = calculatorGeo.GetTurnIcon(aRecPrev.heading_icon, aRec.heading_icon);
						// A point is dropped only if all of these hold: its distance is below
						// minDist, it is not the last route point, it is not the reference point,
						// its id starts with Pnt or PNT, and the turn is straight. For example,
						// with 150 points, "Pnt12" at 0.03 km going straight is skipped, and
						// aRecPrev is not updated.
						if(distance < minDist && 
								el < allPointsCount-1 && el != chosenId &&
								(aRec.id.startsWith("Pnt") || aRec.id.startsWith("PNT")) &&
								turnIcon == R.drawable.direction_straight_icon){
							continue;
						}
						itemData[listPointsCount-1].turnIcon = turnIcon;
					}
					if(bNavy){
						// Kilometres to nautical miles, at 1.852 km per mile, so 3.704 km becomes
						// 2.0.
						distance = distance / 1.852;
					}
					itemData[listPointsCount-1].distance = (float)distance;
					// The new row is created only after the previous row has received its
					// distance.
					itemData[listPointsCount] = new ItemPointData();
				}else{
					itemData[listPointsCount] = new ItemPointData();
					itemData[listPointsCount].turnIcon = Icons.startIcon;
				}
				// Maps the reference route index to its list position.
				if(el == chosenId){
					chosenPointId = listPointsCount;
				}
				itemData[listPointsCount].name = aRec.id;
				itemData[listPointsCount++].index = el;
				// Keeps the last accepted point so that the next turn is measured against it and
				// not against a skipped point.
				aRecPrev.set(aRec);
			}
		}
		// If the reference point was not kept or none was given, the first row is selected, with
		// its name looked up at route index 0.
		if(chosenPointId < 0){
			chosenPointId = 0;
			getChosenName(chosenPointId);
		}

		

		// A usable list needs at least two points. The last row never gets a computed turn, so it
		// receives the finish icon.
		if(listPointsCount > 1){
			itemData[listPointsCount-1].turnIcon = Icons.finishIcon;
			pointsList = new Item[listPointsCount];
			int i;
			for(i = 0; i < listPointsCount-1; i++){
				if(itemData[i].distance == 0){
					// Names are left-padded to 9 characters. A row with a distance appends it to
					// two decimals, so "Pnt7" with 1.25 becomes "Pnt7      1.25".
					pointsList[i] = new Item(String.format(Locale.US,"%-9s", itemData[i].name), itemData[i].turnIcon);
				}else{
					pointsList[i] = new Item(String.format(Locale.US,"%-9s %.2f", itemData[i].name, itemData[i].distance), itemData[i].turnIcon);
				}
			}
			// The last row has no following leg, so only its name is shown.
			pointsList[i] = new Item(String.format(Locale.US,"%-9s", itemData[i].name), itemData[i].turnIcon);
		}else{
			// No points in list
			pointsList = new Item[1];
			pointsList[0] = new Item(parentActivity.getString(R.string.no_points_in_list), R.drawable.warning_icon);
			chosenPointName = parentActivity.getString(R.string.no_selected_point);
		}
		// Put data in adapter
		adapter = new ArrayAdapter<Item>(parentActivity, android.R.layout.select_dialog_item, android.R.id.text1, pointsList){
			public View getView(int position, View convertView, ViewGroup parent){
				View view = null;
				if(position < pointsList.length){
					view = super.getView(position,convertView,parent);
					TextView textView = (TextView) view.findViewById(android.R.id.text1);
					// turn icon
					textView.setCompoundDrawablesWithIntrinsicBounds(pointsList[position].icon, 0, 0, 0);
					// padding for spacing the text and the image
					int dp5 = (int) (5 * parentActivity.getResources().getDisplayMetrics().density + 0.5f);
					textView.setCompoundDrawablePadding(dp5);
				}
				return view;
			}
		};
	}
	//--------------------------------------------------------
	public Dialog createDialog(int id) {
		LayoutInflater inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.route_points_dialog, null);

		Button btnCancel = (Button) layout.findViewById(R.id.button_cancel);
		btnCancel.setText("  "+parentActivity.getString(R.string.menu_nothing));
		btnCancel.setCompoundDrawablesWithIntrinsicBounds(parentActivity.getResources().getDrawable(R.drawable.menu_cancel_ok_icon),null,null,null);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		pointNameEdit = (EditText) layout.findViewById(R.id.point_name);
		pointNameEdit.setText(chosenPointName);
		// The name field is editable only when requested and a real list exists.
		if(!editPointName || listPointsCount < 2){
			pointNameEdit.setInputType(InputType.TYPE_NULL);
			pointNameEdit.setFocusable(false);
		}
		
		functionButton = (Button) layout.findViewById(R.id.button_function);
		functionButton.setText(buttonName);
		// The button stays disabled while the name equals the placeholder string, compared
		// case-insensitively.
		if(chosenPointName.equalsIgnoreCase(parentActivity.getString(R.string.no_selected_point))){
			functionButton.setEnabled(false);
			functionButton.setTextColor(Color.GRAY);
		}else{
			functionButton.setEnabled(true);
			functionButton.setTextColor(Color.BLACK);
		}
		functionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 sendSelected();
			}
		});
		
		pointsView = (ListView)layout.findViewById(R.id.points_list);
        pointsView.setBackgroundColor(Color.WHITE);
        pointsView.setCacheColorHint(Color.WHITE);
		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
		builder.setView(layout);

		// pointsList is null only if loadPointsList has not run; in that case the dialog is
		// created but not shown.
		if(pointsList == null){
	        Log.e(TAG, "No files loaded");
	        dialog = builder.create();
		}else{
			builder.setTitle(dlgTitle);
			builder.setIcon(R.drawable.points_dialog_icon);

			// Put data in dialog
	        pointsView.setAdapter(adapter);
			// At this point chosenPointId is a list position.
			if(chosenPointId >= 0){
				pointsView.setSelection(chosenPointId);
			}
			pointsView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
					// Ignores taps on the single warning row.
					if(listPointsCount < 2){
						return;
					}
					chosenPointId = which;
					// Converts the list position back to a route index to fetch the name.
					getChosenName(itemData[chosenPointId].index);  // itemData[chosen]->chosen
					pointNameEdit.setText(chosenPointName);
					functionButton.setEnabled(true);
					functionButton.setTextColor(Color.BLACK);
				}
				
			});
			pointsView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
					if(listPointsCount < 2){
						return true;
					}
					chosenPointId = which;
					// A long press selects and sends in one step.
					sendSelected();
					return true;
				}
			});
			
			dialog = builder.show();
			uiHandler.sendEmptyMessage(203);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// A value of 0 means sendSelected already reported the choice.
					if(closeMessage != 0){
						uiHandler.sendEmptyMessage(closeMessage);
					}
					dialog.dismiss();
					parentActivity.removeDialog(dialogId);
				}
			});
		}
		return dialog;
	}
	//--------------------------------------------------------
	private void sendSelected(){
		Message msg = Message.obtain(null, uiMessage);
		Bundle b = new Bundle();
		// Sends the route index from itemData, not the list position.
		b.putInt("pointIndex", itemData[chosenPointId].index);
		msg.setData(b);
		uiHandler.sendMessage(msg);
		// Set before cancel so that the cancel listener does not also send closeMessage.
		closeMessage = 0;
		dialog.cancel();
	}
	//--------------------------------------------------------
}
