/*
 * Builds and shows a list dialog of info windows, read through a goGo object, in one of two modes.
 * openDialog stores its arguments in fields, loadInfoList turns the goGo items into adapter rows,
 * and createDialog wraps the list in an AlertDialog. In select mode a tap sends the picked
 * window's index to uiHandler and closes the dialog. Otherwise each row has a checkbox, and OK
 * writes every checked state back through SetUsedInfoWindow. Results and closing are reported only
 * as Handler messages.
 */
package com.mellevia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.mellevia.R;
import com.mellevia.position.goGo;
import com.mellevia.structures.tagWindowInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//-----------------------------------------------------------
public class InfoManagerDialog
//-----------------------------------------------------------
{
	private int dialogId = 1000;
	private int uiMessage = 0;
	/**
	 * Message code sent to uiHandler when the dialog is cancelled; a list pick in select mode sets
	 * it to 0 so that cancelling afterwards sends nothing more.
	 */
	private int closeMessage = -1;
	private int allCount = 0;	
	private int listCount = 0;	
	private int chosenId = -1;
	private boolean selectInfo = false;
	private String dlgTitle = "";
	private Activity parentActivity = null;
	private Dialog dialog = null;
	private Handler uiHandler = null;
	/**
	 * One map per shown row, keyed by the ATTRIBUTE_ constants; itemIndex holds the matching index
	 * at the same position.
	 */
	private ArrayList<Map<String, Object>> itemData = null;
	private ArrayList<Integer> itemIndex = null;
	private SimpleAdapter adapter = null;
	private goGo Go = null;
	
	private final String ATTRIBUTE_TEXT = "text";
	private final String ATTRIBUTE_CHECKED = "checked";
	private final String ATTRIBUTE_IMAGE = "image";
	
	//---------------------------Инициализация диалога-------------	
	public Dialog openDialog(Activity parent, Integer dialogIdx,
								    Integer titleIdx,
								    goGo go_go,
								    boolean selectInf,
								    int uiMess,
								    Handler uiHand)
	{
		// Every argument goes into a field first, because loadInfoList and createDialog read only
		// fields; a null result means no row was built and no dialog was shown.
		parentActivity = parent;
		dialogId = dialogIdx;
		dlgTitle = parentActivity.getString((int)titleIdx);						
		Go = go_go;	
		selectInfo = selectInf;		
		uiHandler = uiHand;
		uiMessage = uiMess;	
		// The item count is read once here, so a later change to gnInfoCount does not affect this
		// dialog.
		allCount = goGo.gnInfoCount;

		if (!loadInfoList()) return null;
		return createDialog(dialogId);
	}
	//------------------Загрузка списка окон------------------------
	private boolean loadInfoList()
	{
		listCount = 0;
		chosenId = 0;
		int i, indexNew, indexOld = -1;
		tagWindowInfo aRec = new tagWindowInfo();
		itemData = new ArrayList<Map<String, Object>>(allCount);		
		itemIndex = new ArrayList<Integer>(allCount);
		// i is advanced inside the body. In select mode it jumps to each index that
		// GetNextValidInfoWindow returns, for example -1 to 2 to 5, and the loop also ends once i
		// reaches allCount. Otherwise it visits 0 to allCount-1 in turn.
		for (i=0; i<allCount; )
		{
			if (selectInfo)
			{
				indexNew = Go.GetNextValidInfoWindow(indexOld, true);
				// A returned index that does not move past the previous one ends the walk, so the
				// loop cannot repeat the same item.
				if (indexNew <= indexOld) break;
				indexOld = indexNew;
				i = indexNew;
			}
			else indexNew = i++;
			// A single record is refilled for each item, and only its title text, flag and icon
			// are copied into the new row map.
			aRec.set(Go.getItem(indexNew));															
			Map<String, Object> m = new HashMap<String, Object>();
			m.put(ATTRIBUTE_TEXT, parentActivity.getString(aRec.iTitle));
			m.put(ATTRIBUTE_CHECKED, aRec.bUse);
			m.put(ATTRIBUTE_IMAGE, aRec.iIcon);
			itemData.add(m);
			itemIndex.add(i);
			listCount++;			
		}
		// An empty list makes openDialog return null before any view is inflated.
		if (listCount < 1) return false;
		if (chosenId < 0) chosenId = 0;
		String[] from = { ATTRIBUTE_TEXT, ATTRIBUTE_CHECKED, ATTRIBUTE_IMAGE};

		int[] to;		  
		if (selectInfo)
		{
			to = new int[] {R.id.itemText, R.id.itemCheck, R.id.itemImg};
			// Select mode keeps the stock SimpleAdapter, because its rows are only tapped.
			adapter = new SimpleAdapter(parentActivity, itemData, R.layout.info_dlg_item, from, to);
		}
		else
		{
			to = new int[] {R.id.itemText, R.id.itemCheck, R.id.itemImg};
			adapter = new SimpleAdapter(parentActivity, itemData, R.layout.info_check_dlg_item, from, to)
			{
				@Override
				public View getView(final int position, View convertView, ViewGroup parent) 
				{
		            // Rows are recycled, so each time a row is bound the box gets a new listener
		            // and its state is reset from itemData. Without this, a reused row would show
		            // another row's check mark.
		            View row = super.getView(position, convertView, parent);	
		            CheckBox box = (CheckBox) row.findViewById(R.id.itemCheck);
		            box.setOnClickListener(new View.OnClickListener()
	                {
	                    public void onClick(View v)
	                    {
	                    	// The click writes the new state into the row map, and the OK button
	                    	// later reads it from there.
	                    	itemData.get(position).put(ATTRIBUTE_CHECKED, 
	                    			((CheckBox)v.findViewById(R.id.itemCheck)).isChecked());
	                    }
	                });
		            box.setChecked(((Boolean) ((Map) itemData.get(position)).get(ATTRIBUTE_CHECKED)).booleanValue());
		            return row;
		        }    

			};
			
		}		
		return true;
	}
	//-----------------------------------------------------------
	public Dialog createDialog(int id)
	//-----------------------------------------------------------
	{		   
		LayoutInflater inflater = (LayoutInflater)parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
		View layout = inflater.inflate(R.layout.info_manager_dialog, null);
		LinearLayout buttonLayout = (LinearLayout)layout.findViewById(R.id.buttons);	
	    final Button btnCancelOne = (Button)layout.findViewById(R.id.button_cancel_one);
	    // Checkbox mode shows OK and Cancel in buttonLayout. Select mode hides that layout and
	    // shows a single cancel button instead.
	    if (!selectInfo)
	    {
	    	buttonLayout.setVisibility(View.VISIBLE);	    	 
	    	btnCancelOne.setVisibility(View.GONE);
	    	final Button btnOk = (Button)layout.findViewById(R.id.button_ok);
	    	btnOk.setText("  "+parentActivity.getString(R.string.menu_ok));	    	
	    	btnOk.setCompoundDrawablesWithIntrinsicBounds(
	                parentActivity.getResources().getDrawable(R.drawable.menu_ok_icon),
	    			null, null, null);	    	
	    	btnOk.setOnClickListener(new View.OnClickListener()
	    	{			
				public void onClick(View arg0)
				{				
					// Row i is written back to item i, which holds in this mode because
					// loadInfoList added one row for each index from 0 to allCount-1.
					for (int i=0; i<allCount; i++)
					{					
						boolean res = ((Boolean) ((Map) itemData.get(i)).get("checked")).booleanValue();					
						Go.SetUsedInfoWindow(i, res);
					}
					dialog.cancel();
				}
			});
	    	
	    	final Button btnCancel = (Button)layout.findViewById(R.id.button_cancel);
	    	btnCancel.setText("  "+parentActivity.getString(R.string.fm_nothing));	    	
	    	btnCancel.setCompoundDrawablesWithIntrinsicBounds(
	                parentActivity.getResources().getDrawable(R.drawable.menu_cancel_ok_icon),
	    			null, null, null);
	    	btnCancel.setOnClickListener(new View.OnClickListener()
	    	{			
				public void onClick(View arg0)
				{				
					dialog.cancel();
				}
			});	    		    	
	    }
	    else
	    {
	    	buttonLayout.setVisibility(View.GONE);	    	
	    	btnCancelOne.setVisibility(View.VISIBLE);
	    	btnCancelOne.setText("  "+parentActivity.getString(R.string.menu_nothing));	    	
	    	btnCancelOne.setCompoundDrawablesWithIntrinsicBounds(
	                parentActivity.getResources().getDrawable(R.drawable.menu_cancel_ok_icon),
	    			null, null, null);	
	    	btnCancelOne.setOnClickListener(new View.OnClickListener()
	    	{			
				public void onClick(View arg0)
				{				
					dialog.cancel();
				}
			});
	    }
	    
	    ListView listView = (ListView) layout.findViewById(R.id.info_list);
	    listView.setBackgroundColor(Color.WHITE);
	    listView.setCacheColorHint(Color.WHITE);
	    
		final AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
		builder.setView (layout);
	    builder.setTitle(dlgTitle);
		builder.setIcon(R.drawable.menu_fields_icon);			    
	    listView.setAdapter(adapter);
	    listView.setOnItemClickListener(new OnItemClickListener()		
	    {
	    	public void onItemClick(AdapterView<?> parent, View view, int which, long id)
	    	{	    			    		
	    		// In select mode, the goGo index stored for the tapped row is sent under
	    		// "InfoIndex", and closeMessage is cleared so that the cancel that follows sends
	    		// no second message.
	    		chosenId = which;
	    		if (selectInfo)
	        	{
	    			Message msg = Message.obtain(null, uiMessage);
	    			Bundle b = new Bundle();
	    			b.putInt("InfoIndex", itemIndex.get(chosenId));
	    			msg.setData(b);	    			
	    			uiHandler.sendMessage(msg);
	    			closeMessage = 0;
	    			dialog.cancel();
	        	}
	    		else
	    		{
	    			boolean res;
	    			// A tap may land on the checkbox itself or on the whole row, so the box is
	    			// found either way before its state is stored.
	    			if (view.getId() == R.id.itemCheck)
	    			{	    															
	    				res = ((CheckBox)view).isChecked();
	    			}
	    			else 
	    			{	    				
	    				res = ((CheckBox)view.findViewById(R.id.itemCheck)).isChecked();
	    			}    			
	    			((Map) itemData.get(chosenId)).put(ATTRIBUTE_CHECKED, res);
	    		}
	    	}
		});		   
		// The dialog is shown before the cancel listener is set, and message 203 goes to uiHandler
		// right after it appears.
		dialog = builder.show();
		uiHandler.sendEmptyMessage(203);
	    dialog.setCancelable(true);
		dialog.setOnCancelListener(
				new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
						if (closeMessage != 0)
							uiHandler.sendEmptyMessage(closeMessage);
	                	dialog.dismiss();
	                	// Removing the dialog by dialogId lets the activity forget any managed
	                	// dialog under that id.
	                	parentActivity.removeDialog(dialogId);
				}
	    });	    
       	return dialog;
	}	    

}
