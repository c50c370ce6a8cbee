/*
 * Lists route points in a dialog so the user can pick one, and returns the picked route index to a
 * Handler. openDialog reads the mode and the point count from the RouteController. loadList then
 * fills itemData, the rows shown by the SimpleAdapter, and itemIndex, the route index behind each
 * row; the two lists stay in step by position. In parallel mode every start/finish pair becomes
 * one row and all pairs load at once. Otherwise getNextPoint adds points one at a time, first up
 * to the preselected point and then in batches of READ_COUNT as the list is scrolled near its end.
 */
package com.mellevia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.mellevia.R;
import com.mellevia.controllers.RouteController;
import com.mellevia.controllers.WayPointRecord;
import com.mellevia.utils.CalculatorGeo;
import com.mellevia.utils.Icons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CarTackRoutePointsDialog {
	/**
	 * Rows added per batch, and also the margin from the end of the list at which scrolling
	 * triggers the next batch.
	 */
	static final private int READ_COUNT = 10;
	
	private Activity parentActivity;
	/**
	 * Route index of the last point added in sequential mode; getNextPoint resumes its search at
	 * this value plus one.
	 */
	private int lastLoadedPointIndex = 0;
	/**
	 * Holds the requested point on entry to loadList and the list position to highlight after it.
	 */
	private int chosenId = -1;
	private int dialogId = 1000;
	private int uiMessage = 0;
	private int allCount = 0;
	private int	listCount = 0;
	private int closeMessage = -1;
	private boolean bIsLoadingMore = false;
	private boolean bParallel = false;
	private boolean bNavy = false;
	private String dlgTitle = "";
	/**
	 * aRec is scratch space filled by each controller read; aRecPrev keeps the last record that
	 * was turned into a row.
	 */
	private WayPointRecord aRec = new WayPointRecord();
	private WayPointRecord aRecPrev = new WayPointRecord();
	
	private Dialog dialog = null;
	private Handler uiHandler = null;
	private ArrayList<Map<String, Object>> itemData = null;
	private ArrayList<Integer> itemIndex = null;
	private SimpleAdapter adapter = null;
	
	private RouteController routeController = null;
	
	private final String ATTRIBUTE_TEXT = "text";
	private final String ATTRIBUTE_DISTANCE = "distance";
	private final String ATTRIBUTE_IMAGE = "image";
	
	public CarTackRoutePointsDialog(){
		parentActivity = null;
		lastLoadedPointIndex = 0;
		chosenId = -1;
		dialogId = 1000;
		uiMessage = 0;
		allCount = 0;
		listCount = 0;
		closeMessage = -1;
		bIsLoadingMore = false;
		bParallel = false;
		bNavy = false;
		dlgTitle = "";
		aRec = new WayPointRecord();
		aRecPrev = new WayPointRecord();

		dialog = null;
		uiHandler = null;
		itemData = null;
		itemIndex = null;
		adapter = null;
		
		routeController = null;
	}
	
	public Dialog openDialog(Activity parent, Integer dialogIdx, Integer titleIdx, RouteController RouteContr, Integer pointIdx, boolean navy, int message, Handler Handler){
		parentActivity = parent;
		dialogId = dialogIdx;
		dlgTitle = parentActivity.getString(titleIdx);
		routeController = RouteContr;
		chosenId = pointIdx;
		bNavy = navy;
		uiHandler = Handler;
		uiMessage = message;
		bParallel = routeController.isParallel();
		if(bParallel){
			// Paired points map to one row each, so route index 2k becomes row k; for example,
			// point 5 selects row 2.
			chosenId = chosenId/2;
			allCount = routeController.GetActiveSize();
		}else
			allCount = routeController.getManeuverCount();	
		
		if(loadList() == false) return null;
		return createDialog(dialogId); 
	}
		
	private boolean loadList(){  
		listCount = 0;
		lastLoadedPointIndex = 0;
		if(chosenId<0) chosenId = 0;
		boolean bIsChosen;
		itemData = new ArrayList<Map<String, Object>>(allCount);
		itemIndex = new ArrayList<Integer>(allCount);
		// chosen keeps the target while chosenId is reset to 0, which stays the fallback if the
		// target is never met.
		int chosen = chosenId;
		chosenId = 0;
		if(bParallel){
			CalculatorGeo cl = new CalculatorGeo();
			WayPointRecord aRecStart = new WayPointRecord();
			Map<String, Object> m;
			int turnIcon = R.drawable.direction_straight_icon;
			int angle = 0;
			// points come in start/finish pairs, one list item per pair
			for(int i=0; i<allCount; i++){
				if(routeController.GetPoint(i, aRec) == false)
					break;
				// Even indexes are pair starts and are only remembered; each odd index closes a
				// pair and produces a row.
				if(i%2 >0){
					if(listCount > 0)
						angle = cl.deltaAngle(aRecPrev.heading_icon, aRec.heading_icon);
					
					// A turn of 178 or more between consecutive finish headings, as measured by
					// cl.deltaAngle, flips the icon between straight and back; the first row never
					// flips because angle is still 0.
					if(angle>=178){
						if(turnIcon == R.drawable.direction_straight_icon) turnIcon = R.drawable.direction_back_icon;
						else turnIcon = R.drawable.direction_straight_icon;
					}
					
					m = new HashMap<String, Object>();
					m.put(ATTRIBUTE_TEXT, String.format(Locale.US, "%s - %s", aRecStart.id, aRec.id));
					// Here the distance column shows the 1-based row number, padded to three
					// characters.
					m.put(ATTRIBUTE_DISTANCE, String.format(Locale.US, "%3d", listCount+1));
					m.put(ATTRIBUTE_IMAGE, turnIcon);
					itemData.add(m);
					// Stores the route index of the pair's start point, so row 1 maps back to
					// point 2.
					itemIndex.add(listCount*2);	
					if(listCount == chosen) chosenId = listCount;
					listCount++;
					aRecPrev.set(aRec);
				}else
					aRecStart.set(aRec);
			}	
		}else{
			// With a target above 0, loading goes on batch by batch until the target index is
			// loaded or the points run out; a target of 0 loads a single batch.
			if(chosen > 0) bIsChosen = false;
			else bIsChosen = true;
			do{
				for(int i=0; i<READ_COUNT; i++){
					if(getNextPoint(1) == false){	bIsChosen = true; break;	}
					// chosenId becomes the row just added, and the batch still finishes so a few
					// rows follow the target. If the controller never returns exactly this index,
					// loading stops only when the points run out.
					if(lastLoadedPointIndex == chosen){
						chosenId = listCount-1;
						bIsChosen = true;
					}
				}
			}while(bIsChosen == false);
		}
		if(listCount<1) return false;
		if(chosenId<0) chosenId = 0;
		String[] from = { ATTRIBUTE_TEXT, ATTRIBUTE_DISTANCE, ATTRIBUTE_IMAGE };
		int[] to = { R.id.itemText1, R.id.itemText2, R.id.itemImg };
		adapter = new SimpleAdapter(parentActivity, itemData, R.layout.carroute_dlg_item, from, to);
		return true;
	}
	
	public Dialog createDialog(int id) {
		
		LayoutInflater inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.carroute_manager_dialog, null);
		
        // nothing Button
        Button btnCancel = (Button) layout.findViewById(R.id.button_cancel_one);
        btnCancel.setText("  "+parentActivity.getString(R.string.menu_nothing));
        btnCancel.setCompoundDrawablesWithIntrinsicBounds(parentActivity.getResources().getDrawable(R.drawable.menu_cancel_ok_icon), null, null, null);
        btnCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	dialog.cancel();
            	}
        	}); 
        
        // list
        ListView listView = (ListView) layout.findViewById(R.id.data_list);
        listView.setBackgroundColor(Color.WHITE);
        listView.setCacheColorHint(Color.WHITE);

        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);	        
        builder.setView(layout);
        builder.setTitle(dlgTitle); 
        builder.setIcon(R.drawable.menu_car_route_icon);

        listView.setAdapter(adapter);
        if(chosenId>=0){
	        listView.setSelection(chosenId);
	        listView.setItemChecked(chosenId, true);  
	        listView.smoothScrollToPosition(chosenId);
        }
        if(bParallel == false)
	        listView.setOnScrollListener(new OnScrollListener() {  
	            public void onScrollStateChanged(AbsListView listView, int scrollState) {  
	                if (scrollState == SCROLL_STATE_IDLE) {  
	                    // Loads more once the last visible row is within READ_COUNT + 1 of the
	                    // end: with 30 rows, position 19 or later triggers it. bIsLoadingMore
	                    // blocks a second task until the first one finishes.
	                    if (listView.getLastVisiblePosition() >= listView.getCount() - 1- READ_COUNT &&  
	                            bIsLoadingMore == false) {  
	                    	bIsLoadingMore = true;
	                    	new loadNextItems().execute();  
	                    }  
	                }  
	            }  
	  
	            @Override  
	            public void onScroll(AbsListView view, int firstVisibleItem,  
	                    int visibleItemCount, int totalItemCount) {  
	            }  
	        });
        
        listView.setOnItemClickListener(
        		new AdapterView.OnItemClickListener(){
        			public void onItemClick(final AdapterView<?> arg0, final View arg1, final int which, final long arg3)
        			{
        	            chosenId = which;
        				Message msg = Message.obtain(null, uiMessage );
        				Bundle b = new Bundle();
        				// Sends the route index from itemIndex, not the row position; in parallel
        				// mode that is the pair's start point.
        				b.putInt("pointIndex", itemIndex.get(chosenId));
        				msg.setData(b);
        				uiHandler.sendMessage(msg);
        				closeMessage = 0;
        				dialog.cancel();
        			}
        		}
        );        
        dialog = builder.show();
    	        
        uiHandler.sendEmptyMessage(203);
        
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new OnCancelListener() {
	        @Override
	        public void onCancel(DialogInterface dialogInterface) {
	            // closeMessage is 0 once a point was chosen
	            if(closeMessage != 0)
	            	uiHandler.sendEmptyMessage(closeMessage);
	            // Clearing the lists empties the adapter's data; the next openDialog call builds
	            // fresh lists in loadList.
	            itemData.clear();
	            itemIndex.clear();
	            dialog.dismiss();
	            parentActivity.removeDialog(dialogId);
	            }
	        });
        
        return dialog;
	}
	
	private boolean getNextPoint(int count){
		int iAdded = 0, index;
		double distance;
		int turnIcon;
		boolean bSuccess = true;
		Map<String, Object> m;
		while(iAdded < count){
			// Asks for the first point from lastLoadedPointIndex + 1 and gets back its index; a
			// negative result ends the loop.
			index = routeController.GetNextCar(lastLoadedPointIndex +1, aRec);
			if(index<0) break;
			iAdded++;
			// aRec.distance is divided by 1000 and, with bNavy, further by 1.852, the number of
			// kilometres in a nautical mile; 5556 becomes 5.56, or 3.00 in navy mode.
			distance = aRec.distance/1000.0;
			if(bNavy) distance/= 1.852;
			if(listCount>0){
				// The first row gets the start icon, and any row at position allCount - 2 or later
				// gets the finish icon; with allCount 12, that is rows 10 and 11.
				if(listCount >= allCount-2) turnIcon = Icons.finishIcon;
				else turnIcon = aRec.heading_icon;
			}else turnIcon = Icons.startIcon;
	
			aRecPrev.set(aRec);
			m = new HashMap<String, Object>();
			m.put(ATTRIBUTE_TEXT, Html.fromHtml(aRec.desc));
			m.put(ATTRIBUTE_DISTANCE, String.format(Locale.US, "%.2f", distance));
			m.put(ATTRIBUTE_IMAGE, turnIcon);
			itemData.add(m);
			itemIndex.add(index);
			listCount++;
			lastLoadedPointIndex = index;
		}  
		if(iAdded <= 0) bSuccess = false;
		return bSuccess;
	}
  
	/**
	 * Loads the next batch and refreshes the adapter on the UI thread when the task
	 * finishes.
	 */
	private class loadNextItems extends AsyncTask<Void, Void, Integer> {  
		/**
		 * Does no background work and returns -1, so the list is extended in onPostExecute on the
		 * UI thread, where the adapter's data may be changed.
		 */
		@Override  
		protected Integer doInBackground(Void... params) {  
			return -1;  
		}  
		@Override  
		protected void onPostExecute(Integer rez) {  
			try {
				// Any exception leaves rez at -1, so the adapter is not refreshed; bIsLoadingMore
				// is still cleared so that scrolling can start another load.
				if(getNextPoint(READ_COUNT)) rez = 1;
			} catch (Exception e) {
			}
			if(rez>0) adapter.notifyDataSetChanged();
			bIsLoadingMore = false;  
		}  
	}   

}
