/*
 * Shows a dialog listing the saved project names in a folder, lets the user pick one or optionally
 * type a name, and reports the result through a Handler message. openDialog stores the caller's
 * settings, loadFileList reads and sorts the names through ProjectController and builds the list
 * adapter, and createDialog inflates the layout and wires the buttons and list listeners. A tap
 * only fills the name field through fillSelected; the function button or a long tap passes the
 * name to publishSelect, which sends it with ".pro" appended and cancels the dialog. chosenId,
 * chosenName and closeMessage are shared by these callbacks, so loadFileList has to run before
 * createDialog.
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
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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
import com.mellevia.controllers.ProjectController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ProjectsListDialog
{
	private static final String TAG = "F_FILE";
	/**
	 * Project names in sorted order, one entry per file returned by ProjectController; chosenId
	 * indexes into this array.
	 */
	private ItemFileData[] itemData = null;
	/**
	 * Rows shown in the list; when the folder is empty it holds one warning row, so it can be
	 * longer than itemData.
	 */
	private Item[] fileList = null;
	/**
	 * Index of the selected row, or -1 when nothing is selected.
	 */
	private int chosenId = -1;
	private int dialogId = 1000;
	private int uiMessage = 0;
	private int fileCount = 0;
	/**
	 * Message the cancel listener sends to uiHandler; publishSelect sets it to 0 so that a
	 * finished selection sends no close message.
	 */
	private int closeMessage = -1;
	private String dlgTitle = "File manager";
	private String buttonName = "Go To";
	private String folderName = "";
	/**
	 * Last sanitized text the text watcher wrote back; comparing against it stops the watcher from
	 * writing the same text again.
	 */
	private String previousEdit = "";
	private String chosenName = "";
	private EditText nameEdit = null;
	private Button functionButton = null;
	private Activity parentActivity = null;
	/**
	 * When true the result is the typed text; otherwise it is the itemData entry at chosenId.
	 */
	private boolean editName = false;
	private Dialog dialog = null;
	private Handler uiHandler = null;
	private ListAdapter adapter = null;
	private ListView filesView = null;
	private StringComparator stringComparator = new StringComparator();

	public Dialog openDialog(Activity parent, Integer dialogIdx, Integer buttonId, String folder, String name, boolean edit, int message, Handler handler)
	{
		// Only the first Activity passed in is kept; later calls keep using it even if they pass
		// another one.
		if (parentActivity == null)
		{
			parentActivity = parent;
		}

		dialogId = dialogIdx;
		dlgTitle = parentActivity.getString(R.string.project_title);
		buttonName = parentActivity.getString(buttonId);
		folderName = folder;
		editName = edit;
		uiHandler = handler;
		uiMessage = message;
		// For example "Road.pro" becomes "Road"; replace removes every ".pro" in the name, not
		// only a trailing one.
		chosenName = name.isEmpty() ? "" : name.replace(".pro", "");

		// createDialog reads fileList, adapter and chosenId, so the list must be loaded first.
		loadFileList();
		return createDialog(dialogId);
	}

	// ------------------------------------------------------------------------------

	private void loadFileList()
	{
		// itemData is sized by the count that getFiles returns, while the loop walks the list
		// itself, so the two are expected to agree.
		ArrayList<String> fileProjectList = new ArrayList<String>();
		int count = 0;

		ProjectController projectController = new ProjectController();

		fileCount = projectController.getFiles(folderName, fileProjectList);

		if (fileCount > 1)
		{
			// Case-insensitive order, so "beta" sorts before "Gamma".
			Collections.sort(fileProjectList, stringComparator);
		}
		// chosenId is reset here, so an index from an earlier call cannot survive a reload of the
		// list.
		chosenId = -1;
		fileList = null;

		itemData = new ItemFileData[fileCount];
		for (String file : fileProjectList)
		{
			itemData[count] = new ItemFileData();
			// The preselected name has no ".pro" here, and it is compared with each name exactly
			// as getFiles returned it.
			if (!chosenName.isEmpty() && chosenName.equals(file))
			{
				chosenId = count;
			}

			itemData[count++].name = file;
		}

		// A preselected name that is not in the folder is dropped, so the field starts empty and
		// createDialog leaves the function button disabled.
		if (chosenId < 0)
		{
			// ------- clear NA file
			chosenName = "";
		}

		if (count > 0)
		{
			fileList = new Item[count];
			for (int i = 0; i < count; i++)
			{
				// getName keeps only the last path part, so "dir/Road" is shown as "Road".
				fileList[i] = new Item(String.format("%s", new File(itemData[i].name).getName()),
											 R.drawable.menu_project_saved_icon);
			}
		}
		else
		{
			fileList = new Item[1];
			fileList[0] = new Item(parentActivity.getString(R.string.no_files_in_list), R.drawable.warning_icon);
		}
		// ----- full list transformation
		adapter = new ArrayAdapter<Item>(parentActivity, android.R.layout.select_dialog_item, android.R.id.text1, fileList)
		{
			// Puts the row's drawable left of the text with a 5 dp gap; at density 2.0 the gap is
			// (int)(10 + 0.5) = 10 px.
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// Use super class to create the View
				View v = null;

				if (position < fileList.length)
				{
					v = super.getView(position, convertView, parent);
					TextView tv = (TextView) v.findViewById(android.R.id.text1);

					// Put the image on the TextView
					if (fileList[position].icon >= 0)
					{
						tv.setCompoundDrawablesWithIntrinsicBounds(fileList[position].icon, 0, 0, 0);
					}

					// Add margin between image and text (support various screen densities)
					int dp5 = (int) (5 * parentActivity.getResources().getDisplayMetrics().density + 0.5f);
					tv.setCompoundDrawablePadding(dp5);
				}
				return v;
			}
		};
	}

	// ---------------------------------------------------------------------------------------------------

	public Dialog createDialog(int id)
	{
		// A dialog left from an earlier call on this object is dismissed before a new one is
		// built.
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}

		LayoutInflater inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.route_points_dialog, null);

		// ----- Cancel
		Button btnCancel = (Button) layout.findViewById(R.id.button_cancel);
		btnCancel.setText("  " + parentActivity.getString(R.string.menu_nothing));
		btnCancel.setCompoundDrawablesWithIntrinsicBounds(parentActivity.getResources().getDrawable(R.drawable.menu_cancel_ok_icon), null, null, null);

		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// cancel() fires the OnCancelListener set below, which sends closeMessage and
				// removes the dialog from the Activity.
				dialog.cancel();
			}
		});

		// ----- Text name
		nameEdit = (EditText) layout.findViewById(R.id.point_name);
		nameEdit.setText(chosenName);
		// With editing off, the field only shows names that fillSelected puts into it.
		if (!editName)
		{
			// ----- Disable alphabet keyboard
			nameEdit.setInputType(InputType.TYPE_NULL);
			nameEdit.setFocusable(false);
		}

		nameEdit.setOnFocusChangeListener(new TextView.OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				// ----- Make cursor always at the end of the text
				if (hasFocus)
				{
					nameEdit.setSelection(nameEdit.getText().length());
				}
			}
		});

		// ----- Callback - check text
		nameEdit.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s)
			{
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			// Replaces dots and spaces with underscores, so "my.proj 1" becomes "my_proj_1". It
			// enables the button only for non-empty text and writes the text back only when it
			// differs from previousEdit. The setText call runs this watcher again, and on that
			// pass the previousEdit check skips the write.
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String editName = s.toString();

				if (editName.contains("."))
				{
					editName = s.toString().replace(".", "_");
				}

				if (editName.contains(" "))
				{
					editName = editName.replaceAll(" ", "_");
				}

				// ----- Set enable - disable lock button
				setFunctionButton(!editName.isEmpty());

				if (!editName.equals(previousEdit))
				{
					previousEdit = editName;
					nameEdit.setText(editName);
				}
				// ----- Make cursor always at the end of the text
				nameEdit.setSelection(nameEdit.getText().length());
			}
		});

		// ----- Function button
		functionButton = (Button) layout.findViewById(R.id.button_function);
		functionButton.setText(buttonName);
		// The button starts enabled only when the preselected name was found in the list.
		setFunctionButton(!chosenName.isEmpty());

		functionButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				String result = "";

				if (editName)
				{
					result = nameEdit.getText().toString();
					if (result.isEmpty())
					{
						return;
					}
				}
				else
				{
					// Stops on an index past itemData, such as index 0 of the warning row when the
					// folder is empty.
					if (chosenId >= itemData.length)
					{
						return;
					}
					result = itemData[chosenId].name;
				}

				if (result.contains(" "))
				{
					result = result.replaceAll(" ", "_");
				}
				publishSelect(result);
			}
		});

		// ----- check list
		filesView = (ListView) layout.findViewById(R.id.points_list);

		filesView.setBackgroundColor(Color.WHITE);
		filesView.setCacheColorHint(Color.WHITE);

		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);

		builder.setView(layout);

		// fileList is null only if createDialog runs before any loadFileList call.
		if (fileList == null)
		{
			Log.e(TAG, "No files loaded");
			dialog = builder.create();
		}
		else
		{
			builder.setTitle(dlgTitle);
			builder.setIcon(R.drawable.menu_project_icon);
			filesView.setAdapter(adapter);
			if (chosenId >= 0)
			{
				// Scrolls the list to the preselected row.
				filesView.setSelection(chosenId);
			}
			// ----- handle click Event on List Items
			filesView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3)
				{
					// A single tap only fills the field and enables the button; a long tap below
					// also submits.
					fillSelected(which);
					setFunctionButton(true);
				} // onItemClick
			}); // setOnItemClickListener

			// ----- handle long click Event on List Items, select and exit
			filesView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int which, long arg3)
				{
					fillSelected(which);
					sendSelected();
					return true;
				} // onItemLongClick
			}); // setOnItemLongClickListener

			dialog = builder.show();
			// Message 203 goes to the handler once the dialog is on screen.
			uiHandler.sendEmptyMessage(203);

			dialog.setCancelable(true);

			dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					// After publishSelect closeMessage is 0, so only a cancel from the Cancel
					// button or Back sends the close message.
					if (closeMessage != 0)
					{
						uiHandler.sendEmptyMessage(closeMessage);
					}
					dialog.dismiss();
					// Drops the Activity's managed dialog under dialogId so it is rebuilt the next
					// time it is shown.
					parentActivity.removeDialog(dialogId);
				}
			});
		}
		return dialog;
	}

	// --------------------------------------------------------------------------------------

	private void setFunctionButton(boolean status)
	{
		// An enabled button has black text and a disabled one has gray text.
		functionButton.setEnabled(status);
		functionButton.setTextColor(status ? Color.BLACK : Color.GRAY);
	}

	// --------------------------------------------------------------------------------------

	private void fillSelected(int idx)
	{
		// ----- clear in name path
		chosenName = new File(fileList[idx].name).getName();
		// idx indexes fileList, which follows itemData's order, so chosenId also indexes itemData.
		// The setText call below runs the text watcher, which sanitizes the name and enables the
		// button when the name is non-empty.
		chosenId = idx;

		// ----- show choose
		nameEdit.setText(chosenName);
	}

	// --------------------------------------------------------------------------------------

	private void sendSelected()
	{
		// Uses the same rule as the function button: the typed text when editName is set,
		// otherwise the itemData name; empty text or an out-of-range index sends nothing.
		String result = "";

		if (editName)
		{
			result = nameEdit.getText().toString();
			if (result.isEmpty())
			{
				return;
			}
		}
		else
		{
			if (chosenId >= itemData.length)
			{
				return;
			}
			result = itemData[chosenId].name;
		}

		if (result.contains(" "))
		{
			result = result.replaceAll(" ", "_");
		}

		publishSelect(result);
	}

	// --------------------------------------------------------------------------------------

	private void publishSelect(String result)
	{
		// The message's what is uiMessage and its Bundle holds "projectName", for example "Road"
		// becomes "Road.pro". closeMessage is set to 0 before cancel() so the cancel listener
		// sends no extra message.
		Message msg = Message.obtain(null, uiMessage);
		Bundle b = new Bundle();
		b.putString("projectName", result + ".pro");
		msg.setData(b);
		uiHandler.sendMessage(msg);
		closeMessage = 0;
		dialog.cancel();
	}

	// --------------------------------------------------------------------------------------

	private class Item
	{
		/**
		 * ArrayAdapter shows toString(), which is name, as the row text; icon is a drawable
		 * resource id.
		 */
		public String name;
		public int icon;

		public Item(String name, Integer icon)
		{
			this.name = name;
			this.icon = icon;
		}

		public String toString()
		{
			return name;
		}
	}

	// --------------------------------------------------------------------------------------

	private class ItemFileData
	{
		/**
		 * Holds the name exactly as getFiles returned it, while Item.name keeps only its last path
		 * part.
		 */
		String name = "";

		ItemFileData()
		{
		}
	}
	// --------------------------------------------------------------------------------------

	class StringComparator implements Comparator<String>
	{
		/**
		 * Orders names without regard to letter case.
		 */
		public int compare(String item1, String item2)
		{
			return item1.compareToIgnoreCase(item2);
		}
	}
}
