/*
 * Shows a dialog that lists file names obtained from WayPointController and reports the one the
 * user picks to a Handler. openDialog stores the caller's Activity, Handler and message codes,
 * loads the list, then builds the dialog. loadFileList must run first because createDialog binds
 * the adapter and fileList that it fills. A tap copies a row into the read-only name field and
 * enables the function button. That button or a long press posts a message with the chosen name
 * and cancels the dialog, and cancelling sends closeMessage to the same Handler unless a file was
 * just sent.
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
import com.mellevia.controllers.WayPointController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

// Files List Dialog
public class FilesListDialog {
	// Logging  
	private final static String TAG = "F_FILE";

	/**
	 * Holds the sorted names as returned by the controller, index-aligned with fileList; its size
	 * comes from fileCount at load time, so slots past the returned list stay null.
	 */
	private ItemFileData[] itemData = null;
	/**
	 * Rows shown by the adapter: file names padded to at least nine characters, or a single
	 * warning row when the list is empty.
	 */
	private Item[] fileList = null;
	
	private String chosenName = "";
	/**
	 * List position of the last tapped row; -1 means nothing was tapped, and sendSelected refuses
	 * to send in that case.
	 */
	private int chosenId = -1;
	private EditText nameEdit = null;
	private Button functionButton = null;
	
	
	private String dlgTitle = "File manager";
	private String buttonName = "Go To";
	private Activity parentActivity = null;
	private int dialogId = 1000;
	private Dialog dialog = null;
  private Handler uiHandler = null;
  private int uiMessage = 0;
  private ListAdapter adapter = null;
  private ListView filesView = null;
  private StringComparator stringComparator = new StringComparator();
	
  private WayPointController waypointController = null;
  private int fileCount = 0;
  /**
   * Sent to uiHandler when the dialog is cancelled; sendSelected sets it to 0, which suppresses
   * that message after a file has been sent.
   */
  private int closeMessage = -1;

	public Dialog openDialog(Activity Parent, Integer dlgId, Integer title, Integer button, WayPointController WptCntrl, int Message, Handler Handler) {
		// Only the first Activity passed in is kept; later calls reuse it.
		if (parentActivity == null) {
			parentActivity = Parent;
		}
		dialogId = dlgId;
		dlgTitle = parentActivity.getString(title);
		buttonName = parentActivity.getString(button);
		uiHandler = Handler;
		uiMessage = Message;
		waypointController = WptCntrl;
		// Must be read before loadFileList, which sizes itemData from it.
		fileCount = waypointController.GetFileCount();
		// Resetting to the no-selection text makes createDialog start with the function button
		// disabled.
		chosenName = parentActivity.getString(R.string.fm_no_selected_file);
		loadFileList();		
		return createDialog(dialogId);
	}
	private void loadFileList()	{
		fileList = null;
		itemData = new ItemFileData[fileCount];
		ArrayList<String> filePointsList = new ArrayList<String>();
		waypointController.getFiles(filePointsList); 
  	// sort list by name
		if (filePointsList.size() > 1) {
			// Case-insensitive order puts "apple" before "Banana", where plain compareTo would put
			// "Banana" first because uppercase letters sort lower.
			Collections.sort(filePointsList, stringComparator);
		}
  	int i = 0;
    for (String value : filePointsList) {
  		itemData[i] = new ItemFileData();
  		itemData[i++].name = value;
  	}

    if (i > 0) {
      fileList = new Item[i];
    	for (int k = 0; k < i; k++) {
    		// Only the last path component is shown, left-justified in a nine-character field, so
    		// "a.gpx" becomes "a.gpx" plus four spaces; longer names are not cut.
    		fileList[k] = new Item(String.format("%-9s",new File(itemData[k].name).getName()), -1);
    	}
  	} else {
    	// With no files, a single warning row stands in for the list; its position 0 has no
    	// matching itemData entry, so sending it does nothing.
    	fileList = new Item[1];
    	fileList[0] = new Item(parentActivity.getString(R.string.no_files_in_list), R.drawable.warning_icon);
  	}

  	// create an adapter to describe how the items are displayed, adapters are used in several
    // places in android. There are specialized adapters like ArrayAdapter
    adapter = new ArrayAdapter<Item>(parentActivity, android.R.layout.select_dialog_item, android.R.id.text1, fileList)
    {
      public View getView(int position, View convertView, ViewGroup parent) {
        // setting of the list item
        View view = null;
        if (position < fileList.length) {
          // get default view
          view = super.getView(position, convertView, parent);
          // get element with the label
          TextView tv = (TextView)view.findViewById(android.R.id.text1);
          // set icon for element with the label
          if (fileList[position].icon >= 0) {
            tv.setCompoundDrawablesWithIntrinsicBounds(fileList[position].icon, 0, 0, 0);
          }
          // reduces the gap between icon and text
          // 5 is the value in dp, which convert to pixels because use scale density
          int scale = (int) (5 * parentActivity.getResources().getDisplayMetrics().density + 0.5f);
          tv.setCompoundDrawablePadding(scale);
        }
        return view;
      }
    };
	}

	public Dialog createDialog(int id) {
		// A dialog left from an earlier call is dismissed before a new one is built.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		//Inflate the dialog from XML
		View layout = ((LayoutInflater)parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.route_points_dialog, null);

		// Cancel button  
		final Button btnCancel = (Button)layout.findViewById(R.id.button_cancel);
		btnCancel.setText("  "+ parentActivity.getString(R.string.menu_nothing));
		btnCancel.setCompoundDrawablesWithIntrinsicBounds(parentActivity.getResources().getDrawable(R.drawable.menu_cancel_ok_icon), null, null, null);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
	      dialog.cancel();
			}
		});

		// Selected Item field  
		 nameEdit = (EditText)layout.findViewById(R.id.point_name);
		 nameEdit.setText(chosenName);
		 // No input type and no focus make the field display-only; it changes only through
		 // fillSelected.
		 nameEdit.setInputType(InputType.TYPE_NULL);
		 nameEdit.setFocusable(false);
		
		// function button  
		 functionButton = (Button)layout.findViewById(R.id.button_function);
		 functionButton.setText(buttonName);
		 // The button stays disabled while the field still holds the no-selection text, compared
		 // ignoring case.
		 if(chosenName.equalsIgnoreCase(parentActivity.getString(R.string.fm_no_selected_file))) {
		 	functionButton.setEnabled(false);
		 	functionButton.setTextColor(Color.GRAY);
		 } else {
		 	functionButton.setEnabled(true);
		 	functionButton.setTextColor(Color.BLACK);
		 }
		 functionButton.setOnClickListener(new View.OnClickListener() {
		 	public void onClick(View v) {
		 		sendSelected();
	      }
	    });
    
    // files View  
    filesView = (ListView)layout.findViewById(R.id.points_list);
    filesView.setBackgroundColor(Color.WHITE);
    filesView.setCacheColorHint(Color.WHITE);
    
    AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
		builder.setView(layout);
		// With no list, the dialog is created but not shown, and it gets no title, item listeners
		// or cancel listener.
		if (fileList == null) { // error
			Log.e(TAG, "No files loaded");
    	dialog = builder.create();
    	return dialog;
    	
		} else {
			builder.setTitle(dlgTitle);
			builder.setIcon(R.drawable.menu_points_icon);
			filesView.setAdapter(adapter);
			filesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	      	fillSelected(position);      	
	    	}
			});
			// A long press selects and sends in one step; returning true consumes the event.
			filesView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	      public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
	      	fillSelected(position);      	
	      	sendSelected();
	    		return true;
	    	}
			});
			dialog = builder.show();
  		// Posted once the dialog is on screen.
  		uiHandler.sendEmptyMessage(203);
  		dialog.setCancelable(true);
  		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
        	// Unless sendSelected already ran and set closeMessage to 0, the close message goes to
        	// uiHandler before the dialog is dismissed and removed from the Activity's managed
        	// dialogs.
        	if (closeMessage != 0) {
      			uiHandler.sendEmptyMessage(closeMessage);
          }
  				dialog.dismiss();
  				parentActivity.removeDialog(dialogId);
        }
      });
  		return dialog;
		}
	}

  private void fillSelected(int position) {
  	// The name is taken from the padded display label, so any pad spaces stay in the text shown in
  	// nameEdit.
  	chosenName = new File(fileList[position].name).getName();
  	chosenId = position;
  	nameEdit.setText(chosenName);
  	functionButton.setEnabled(true);
  	functionButton.setTextColor(Color.BLACK);
  	
  }

  private void sendSelected() {
  	// Blocks the warning row and unfilled itemData slots: a position with no itemData entry sends
  	// nothing.
  	if (chosenId < 0 || chosenId >= itemData.length || itemData[chosenId] == null) {
  		return;
  	}
  	Message msg = Message.obtain(null, uiMessage);
  	Bundle b = new Bundle();
    // Carries the unpadded name from itemData under the key "fileName", with what set to
    // uiMessage.
    b.putString("fileName", itemData[chosenId].name);
    msg.setData(b);
    uiHandler.sendMessage(msg);
    // Clearing closeMessage before cancel keeps the cancel listener from also sending the close
    // message.
    closeMessage = 0;
    dialog.cancel();
  }

  /**
   * ArrayAdapter displays the label through toString; icon is a drawable resource id, or -1 for
   * none.
   */
  private class Item {
  	public String name;
  	public int icon;
  	public Item(String n, Integer i) {
  		name = n;
  		icon = i;
  	}
  	@Override
  	public String toString() { return name; }
  }
  private class ItemFileData {
    String name = "";
  }

  class StringComparator implements Comparator<String> {
    @Override
    public int compare(String item1, String item2) {     	
      return item1.compareToIgnoreCase(item2);
    }
  }
  
}
