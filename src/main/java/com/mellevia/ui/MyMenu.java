/*
 * Builds a menu dialog step by step: the constructor sets the title, icon and handler, addFile
 * adds up to two file header lines, addItem adds list rows, and createMenu shows the result. Each
 * row carries an action tag, and tapping it sends that tag to uiHandler as an empty message. Item
 * and file counts decide whether cancel is shown as a separate button or as an extra list row.
 * Cancelling clears the rows, so the items must be added again before the next createMenu.
 */
package com.mellevia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mellevia.R;
import com.mellevia.Vodilka;
import com.mellevia.utils.ScreenTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//-----------------------------------------------------------
public class MyMenu
//-----------------------------------------------------------
{	
	/**
	 * The largest number of entries that still gets a separate cancel button: 6 on big screens and
	 * 3 otherwise, set in the constructor.
	 */
	private int buttonCount = 2;
	private int itemCount = 0;
	private int dialogId = 1000;
	private int dialogIconId = 0;
	/**
	 * Title string resource ids for the two file lines; -1 means the slot is empty.
	 */
	private int fileText1 = -1, fileText2 = -1;
	/**
	 * Sent to uiHandler on cancel unless a row tap has set it to 0.
	 */
	private int closeMessage = -1;
	private String dlgTitle = "";
	private String fileName1 = "", fileName2 = "";
	private Activity parentActivity = null;
	private Dialog dialog = null;
	private Handler uiHandler = null;
	private ArrayList<Map<String, Object>> itemData = new ArrayList<Map<String, Object>>();
	private ArrayList<Integer> itemMessage = new ArrayList<Integer>();
	private SimpleAdapter adapter = null;
	
	private final String ATTRIBUTE_TEXT = "text";
	private final String ATTRIBUTE_IMAGE = "image";
	
	//---------------------------Инициализация диалога-------------
	public MyMenu(	Activity parent, 
					Integer dialogIdx,
				    Integer titleIdx,
				    Integer iconIdx,
				    Handler uiHand
				)
	{
		parentActivity = parent;
		dialogId = dialogIdx;
		if (parentActivity == null)
			dlgTitle = "No title";
		else
			dlgTitle = parentActivity.getString((int)titleIdx);		
		dialogIconId = iconIdx;		
		uiHandler = uiHand;
		buttonCount = Vodilka.gbScreenSizeBig ? 6 : 3;
		if (itemData.size() > 0)
			itemData.clear();
	}
	//-----------------------------------------------------------
	public void addFile(int textId1, String text1)
	//-----------------------------------------------------------
	{
		// The first call fills slot 1 and the second fills slot 2; once both are set, further
		// calls are ignored. Each accepted file also counts toward itemCount.
		if (fileText2 < 0)
		{
			if (fileText1 < 0)
			{
				fileText1 = textId1;
				fileName1 = text1;
			}
			else
			{
				fileText2 = textId1;
				fileName2 = text1;
			}
			itemCount++;
		}
	}	

	//-----------------------------------------------------------
	public void addItem(int textId, int iconResourceId, int actionTag)
	//-----------------------------------------------------------
	{
		addItem(parentActivity.getString(textId), iconResourceId, actionTag);
	}
	
	//-----------------------------------------------------------
	public void addItem(String text, int iconResourceId, int actionTag)
	//-----------------------------------------------------------
	{
		Map<String, Object> m = new HashMap<String, Object>();
		m.put(ATTRIBUTE_TEXT, text);
		m.put(ATTRIBUTE_IMAGE, iconResourceId);
		itemData.add(m);
		// itemMessage stays parallel to itemData, so the row at position n sends the tag at
		// position n.
		itemMessage.add(actionTag);
		itemCount++;
	}
	    
	//-----------------------------------------------------------
	public Dialog createMenu()
	//-----------------------------------------------------------
	{
		String[] from = { ATTRIBUTE_TEXT, ATTRIBUTE_IMAGE};
		int[] to = {R.id.itemText, R.id.itemImg};
		LayoutInflater inflater = (LayoutInflater)parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
		View layout = inflater.inflate(R.layout.my_menu_dialog, null);

		// The second file line is shown only together with the first one, as addFile fills slot 1
		// first.
		if (fileText1 >= 0)
		{
			LinearLayout fileLayout = (LinearLayout)layout.findViewById(R.id.File_1_Layout);
			View separator = (View)layout.findViewById(R.id.separator_end);
			TextView title = (TextView)layout.findViewById(R.id.fileText_1);
			TextView name = (TextView)layout.findViewById(R.id.fileName_1);
			fileLayout.setVisibility(View.VISIBLE);
			separator.setVisibility(View.VISIBLE);
			title.setText(fileText1);
			name.setText(fileName1);			
			if (fileText2 >= 0)
			{
				fileLayout = (LinearLayout)layout.findViewById(R.id.File_2_Layout);
				separator = (View)layout.findViewById(R.id.separator);
				title = (TextView)layout.findViewById(R.id.fileText_2);
				name = (TextView)layout.findViewById(R.id.fileName_2);
				fileLayout.setVisibility(View.VISIBLE);
				separator.setVisibility(View.VISIBLE);
				title.setText(fileText2);
				name.setText(fileName2);			
			}			
		}
		// File lines count here too. For example, on a small screen (buttonCount 3) one file and
		// three items give 4, which is more than 3, so cancel becomes the last list row with tag
		// 201. With only three entries, the separate cancel button is used.
		if (itemCount > buttonCount)
		{
			addItem(R.string.menu_nothing, R.drawable.menu_cancel_ok_icon, 201);				
		}
		else
		{
			final Button btnCancel = (Button)layout.findViewById(R.id.button_cancel_one);
			btnCancel.setVisibility(View.VISIBLE);
			btnCancel.setText("  "+parentActivity.getString(R.string.menu_nothing));	    	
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
		
	    ListView listView = (ListView)layout.findViewById(R.id.data_list);
	    listView.setBackgroundColor(Color.WHITE);
	    listView.setCacheColorHint(Color.WHITE);
	    
		final AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
		builder.setView (layout);
	    builder.setTitle(dlgTitle);		
		builder.setIcon(dialogIconId);			    
		adapter = new SimpleAdapter(parentActivity, itemData, R.layout.my_menu_dlg_item, from, to);
		listView.setAdapter(adapter);
	    listView.setOnItemClickListener(new OnItemClickListener()		
	    {
	    	public void onItemClick(AdapterView<?> parent, View view, int which, long id)
	    	{	    			    		
	    		// Sends the tapped row's tag, then clears closeMessage so that the cancel which
	    		// follows sends no second message.
	    		uiHandler.sendEmptyMessage(itemMessage.get(which));
				closeMessage = 0;
	    		dialog.cancel();
	    	}
		});		   
		dialog = builder.show();
	    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
	    // Sets the dialog window to a fixed width of 277 dp, changed after show because the window
	    // exists only then.
	    params.width = new ScreenTools().getPixelFromDp(277, parentActivity);
	    dialog.getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
	    
	    
	    
		// Message 203 goes to uiHandler each time the menu is shown.
		uiHandler.sendEmptyMessage(203);
	    dialog.setCancelable(true);
		dialog.setOnCancelListener(
				new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface cancelDialog)
					{
						if (closeMessage != 0)
							uiHandler.sendEmptyMessage(closeMessage);
						// Both lists are emptied on cancel, so the same MyMenu would show an empty
						// list if createMenu were called again without new addItem calls.
						itemData.clear();
						itemMessage.clear();
	                	dialog.dismiss();
	                	cancelDialog.dismiss();
	                	parentActivity.removeDialog(dialogId);
				}
	    });	    
       	return dialog;
	}	

}
