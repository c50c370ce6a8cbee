package com.mellevia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mellevia.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.StringTokenizer;

/*
	Java files manager (with directory creating, file loading) in dialog view

	The chosen path is sent to the Handler as a message with Bundle key "fileName".
*/
public class FileManagerDialog {
	public static final int  BUTTON_UP_INSIDE = 0;		// Button "Up" is near filter, but scroll appear
	public static final int  BUTTON_UP_BOTTOM = 1;		// Button "Up" always below, no scroll
	public static final int  BUTTON_UP_DINAMIC = 2;	// Button "Up" is near filter, if Dialog longest below, else no scroll
	public static final int  DOUBLE_CLICK_MILLISECOND = 500;			// maximum milliseconds for double click detection  (500 ms)
	public static final String NO_FILENAME_FLAG = "/*/";

	private static final int MAX_EXTENTION_FILTER_COUNT = 10;			// Maximum extention filters...  0..9

	// Private variables for internal use
	private static long millisecondPrevious = 0;								// Time for last click or double click
	private String chosenFileName = "";												// Name of chosen file
	private String chosenPrevName = "";												// Name of previously chosen file
	private String chosenFilePath = "";												// Path to chosen file
	private String dialogTitle = "File manager";									// Name for dialog title
	private String buttonName = "Load";												// Name for Open button, that send file to upper Activity
	private String[] extentionFilter = new String[MAX_EXTENTION_FILTER_COUNT];	// Extention filters, ex: [0] = "txt", [1] = "xml";  ".uhf", "folder"
	private String[] extentionHide = new String[MAX_EXTENTION_FILTER_COUNT];	// Hide extention, ex: [0] = "png", [1] = "db";  "Thumbs.db;*.color;"
	private String[] fileHide = new String[MAX_EXTENTION_FILTER_COUNT];			// Hide file names, ex: [0] = "news.txt";  "Thumbs.db;*.color;"
	private Integer[] extentionIcon = null;											// Image resources for apropriate extention filter, ex: [0] = R.drawable.txt, [1] = R.drawable.xml;  {R.drawable.tmf, R.drawable.uhf, ...};

	private int dialogId = 1000;															// Dialog identifier
	private int currentFileIcon = -1;												// Index of current icon
	private int buttonUpPosition = BUTTON_UP_INSIDE;							// Button up position - near the filter, at bottom
	private int extentionFilterCount = 0;											// Extention filter count
	private int extentionHideCount = 0;				  							// Extention hide count
	private int fileHideCount = 0;					 							// File hide count
	private int uiMessage = 0;															// Message for ending
	private int closeMessage = -1;													// Message for close (cancel)
	private boolean editFileName = false;											// User can edit file name?
	private boolean dialogSmall = false;											// File list will be small (below 4 elements)
	private boolean folderOnly = false;												// Choice mode: folder only
	private Item[] fileList = null;													// Current file with resource ID
	private File path = new File(Environment.getExternalStorageDirectory() + "");
	private File pathPrevious = path;
	private EditText fileNameEdit = null;	  										// Name of file that editable
	private TextView currentPath = null;												// Name of current path
	private Button openButton = null;												// Button for open file
	private Activity parentActivity = null;
	private Dialog dialog = null;
	private Handler uiHandler = null;												// Handler for messaging
	private ListAdapter adapter = null;
	private FileComparator fileComparator = new FileComparator();

	//*************************************************************************************************************************************
	// External program can run this class with fileOpen() or openFileDialog();
	// createDialog(dialogID) rebuilds the dialog for the current state
	//*************************************************************************************************************************************

	public Dialog fileOpen(Activity parent, int iD, Integer titleId, String filePath, String extention, String hide, Integer icon, int message, Handler Handler) {
		Integer[] icons = {icon};
		return openFileDialog(parent, iD, titleId, R.string.fm_open_button, false, BUTTON_UP_DINAMIC, filePath, extention, hide, icons, message, Handler);
	}

	public Dialog fileOpen(Activity parent, int iD, Integer titleId, String filePath, String extention, String hide, Integer[] icon, int message, Handler Handler) {
		return openFileDialog(parent, iD, titleId, R.string.fm_open_button, false, BUTTON_UP_DINAMIC, filePath, extention, hide, icon, message, Handler);
	}

	public Dialog openFileDialog(Activity parent, int iD, Integer titleId, Integer buttonId, boolean edit, int upPosition, String filePath,
								 String extention, String hide, Integer[] icon, int message, Handler Handler) {
		parentActivity = parent;
		dialogId = iD;
		dialogTitle = parentActivity.getString(titleId);
		buttonName = parentActivity.getString(buttonId);
		editFileName = edit;
		buttonUpPosition = upPosition;
		uiHandler = Handler;
		uiMessage = message;
		chosenFileName = "";
		extentionIcon = icon;

		// Retrieve extention filters
		extentionFilterCount = 0;
		if (extention != null && extention.length() > 1) {
			// Delimiters are returned as tokens, so ".txt;.xml" yields ".", "txt", ";", ".",
			// "xml"; only the token right after a "." is stored as an extention.
			StringTokenizer st = new StringTokenizer(extention, ";.", true);
			if (st != null) {
				boolean isExtention = false;
				while (true) {
					String curToken = st.nextToken();
					if (curToken.isEmpty()) break;
					// "folder" switches the dialog to folder choice and ends parsing, so any
					// extention written after it is ignored.
					if (curToken.equals("folder")) {
						extentionFilter[extentionFilterCount++] = curToken;				// folder catched
						folderOnly = true;
						break;
					}

					if (curToken.equals(".")) {
						isExtention = true;
					} else if (isExtention) {
						extentionFilter[extentionFilterCount++] = curToken;
						isExtention = false;
					}
					// Parsing stops at MAX_EXTENTION_FILTER_COUNT - 1 stored filters, so at most 9
					// of the 10 slots are filled.
					if (!st.hasMoreTokens() || extentionFilterCount >= (MAX_EXTENTION_FILTER_COUNT - 1)) break;
				}
			}
		}

		// Retrieve files for hide
		fileHideCount = 0;																			// File name hide count
		extentionHideCount  = 0;																	// Extention hide count
		if (hide != null && hide.length() > 1) {
			// Hide list grammar: "*.ext;" hides an extention, "name.ext;" hides one file name.
			// Each entry is stored only when its ";" is read, so a last entry without a trailing
			// ";" is dropped.
			StringTokenizer st = new StringTokenizer(hide, ";*.", true);
			if (st != null) {
				boolean isExtention = false;
				String data = "";
				while (true) {
					String curToken = st.nextToken();
					if (curToken.length() < 1) break;
					if (curToken.equals("*")) {
						isExtention = true;
					} else if (curToken.equals(".")) {
						if (isExtention) {
							data = "";
						} else {
							data += curToken;
						}
					} else if (curToken.equals(";")) {
						if (isExtention) {
							extentionHide[extentionHideCount++] = data;
						} else {
							fileHide[fileHideCount++] = data;
						}
						data = "";
						isExtention = false;
					} else {
						data += curToken;
					}
					// Only the extention count is bounded here; fileHide has no such check and
					// overflows past 10 names.
					if (!st.hasMoreTokens() || extentionHideCount >= (MAX_EXTENTION_FILTER_COUNT - 1)) break;
				}
			}
		}
		// Retrieve file path
		if (filePath != null && !filePath.isEmpty()) {
			boolean noChosen = false;																	// If no file can be selected, only folder
			if (folderOnly && filePath.contains(NO_FILENAME_FLAG)) {
				filePath = filePath.substring(0, filePath.indexOf(NO_FILENAME_FLAG));
				noChosen = true;
			}
			File name = new File(filePath);
			String fileName = name.getName().toString();
			// A last path segment containing "*" is a mask, not a file, so no name is preselected.
			if (!fileName.isEmpty() && !fileName.contains("*")) {
				chosenFileName = (noChosen ? "" : checkExtention(fileName));
				chosenPrevName = chosenFileName;
			}
			chosenFilePath = getPath(filePath);
			path = new File(chosenFilePath);
		}
		loadFileList();
		dialog = createDialog(dialogId);
		return dialog;
	}

	private String getPath(String filePath) {																	// Get path from file path+name
		if (filePath != null && !filePath.isEmpty()) {
			// idx > 1 makes "/x" and "x/..." with a separator at 0 or 1 return "/"; e.g.
			// "/sdcard/a.txt" gives "/sdcard", "/a" gives "/".
			int idx = filePath.lastIndexOf("/"); 															// Find last separator char
			if (idx > 1) {
				String s = filePath.substring(0, idx);
				if (s != null) {
					return s;
				}
			}
		}
		return "/";
	}

	private boolean filterExtention(File sel) {												// Filter by extention
		boolean res = true;
		// Side effect: resets and sets currentFileIcon, which loadFileList reads right after
		// calling this.
		currentFileIcon = -1;
		if (extentionFilterCount >= 1) {
			res = false;
			String ext = sel.getName();
			if (ext != null && ext.length() > 1) {
				int dot = ext.lastIndexOf(".");							// Find last separator char
				// The extention must have at least two chars after a non-leading dot: "a.tx"
				// passes, "a.t", ".txt" and "a." do not.
				if (dot > 0 && dot < ext.length() - 2) {			// No more than 1 char, 0, ".text" or "text." is INVALID !!!
					ext = ext.substring(dot + 1);
					for (int i = 0; i < extentionFilterCount; i++) {
						if (ext.equalsIgnoreCase(extentionFilter[i])) {
							res = true;
							// Choose appropriate icon for file type
							if (extentionIcon != null) {
								// If fewer icons than filters are given, filters past the end of
								// the icon array reuse icon 0.
								if (i < extentionIcon.length) {
									currentFileIcon = i;											// Icon Id
								} else {
									currentFileIcon = 0;											// First icon pretty well
								}
							}
							break;
						}
					}
				}
			}
		}
		return res;
	}

	private boolean filterHide(File sel) {															// Filter for hide only
		boolean res = false;
		if (extentionHideCount > 0) {														// Filter first by extention names
			String ext = sel.getName();
			if (ext != null && ext.length() > 1) {
				int dot = ext.lastIndexOf(".");										// Find last separator char
				if (dot > 0 && dot < ext.length() - 2) {						// No more than 1 char, 0, ".text" or "text." is INVALID !!!
					ext = ext.substring(dot + 1);
					for (int i = 0; i < extentionHideCount; i++) {
						if (ext.equalsIgnoreCase(extentionHide[i])) {
							res = true;											// IF extention is hidden - HIDE this file
							break;
						}
					}
				}
			}
		}
		// File names are checked only when no hidden extention matched; both comparisons ignore
		// case.
		if (!res && fileHideCount > 0) {												// Second by file names
			String file = sel.getName();
			for (int i = 0; i < fileHideCount; i++) {
				if (file.equalsIgnoreCase(fileHide[i])) {
					res = true;
					break;
				}
			}
		}
		return res;
	}

	/**
	 * With one filter and an editable name, any existing extention is replaced: "report.doc" with
	 * filter "txt" gives "report.txt", and ".doc" gives "noname.txt".
	 */
	private String checkExtention(String nameIn) {						// If user can edit file name and one filter is set, force its extention
		String nameOut = nameIn;
		if (!folderOnly && editFileName && extentionFilterCount == 1 && !nameIn.isEmpty()) {
			int dot = nameIn.lastIndexOf('.');							// Separator char position
			if (dot >= 0) {
				nameOut = nameIn.substring(0, dot);
			}
			if (nameOut.length() == 0) {
				nameOut = "noname";
			}
			nameOut += "." + extentionFilter[0];										// Add file extention
		}
		return nameOut;
	}

	private void loadFileList() {									// Load from current directory folder and files with correct extention only
		try {
			// Creates the current path if missing so a remembered folder can be reopened; a
			// refused creation is ignored and handled by the exists() check below.
			path.mkdirs();
		} catch (SecurityException e) {
		}
		dialogSmall = true;
		if (path.exists()) {
			FilenameFilter filter = new FilenameFilter() {		// Create file filter
				public boolean accept(File dir, String filename) {		// Filter procedure, return TRUE if file is correct
					File sel = new File(dir, filename);
					// If folder only, check files only to select or hidden only
					return ((((!folderOnly && sel.isFile() && filterExtention(sel)) || sel.isDirectory()) && !filterHide(sel)) && !sel.isHidden());
				}
			};
			fileList = null;
			String[] fList = path.list(filter);
			if (fList != null && path != null) {			// Display this folder if it not empty
				// Sort file list by directory first
				ArrayList <String> sortList = new ArrayList<String>();
				for (String file : fList) {
					sortList.add(file);
				}
				if (sortList.size() > 1) {						// Make sort if files more than one (0,1)
					Collections.sort(sortList, fileComparator);
				}
				// Save InSensitiveArray to DataArray
				fileList = new Item[sortList.size()];
				int index = 0;
				for (String file : sortList) {
					File sel = new File(path, file);
					filterExtention(sel);									// Prepare proper icon for file
					// currentFileIcon is set by the filterExtention call above for this same file;
					// -1 falls back to the generic file icon.
					fileList[index++] = new Item(file, (sel.isDirectory() ? R.drawable.fm_directory_icon : (currentFileIcon < 0 ? R.drawable.fm_file_icon : extentionIcon[currentFileIcon])));
				}
				// dialogSmall is taken before the "Up" row is added, so it counts real entries
				// only.
				dialogSmall = fileList.length < 4;
				// A path string of length 1 is the root "/", which gets no "Up" row.
				if (path.toString().length() > 1) {		// Add parent directory if any
					int index1 = 0;
					Item[] temp;
					if (buttonUpPosition == BUTTON_UP_INSIDE || (buttonUpPosition == BUTTON_UP_DINAMIC && dialogSmall)) {
						temp = new Item[fileList.length + 1];
						for (Item item : fileList) {
							// Pre-increment leaves slot 0 free for the "Up" row set below.
							temp[++index1] = item;
						}
						temp[0] = new Item(parentActivity.getString(R.string.fm_up), R.drawable.fm_directory_up_icon);
					} else {
						temp = new Item[fileList.length];
						for (Item item : fileList) {
							temp[index1++] = item;
						}
					}
					fileList = temp;
				}
			} else {																			// Make believe that path above exist always
				Item[] temp = new Item[1];
				if (buttonUpPosition != BUTTON_UP_BOTTOM) {		// Use destroyed empty folder, or show NULL 						
					temp[0] = new Item(parentActivity.getString(R.string.fm_up), R.drawable.fm_directory_up_icon);
				} else {																		// Show that target is empty
					temp[0] = new Item(parentActivity.getString(R.string.fm_no_file_exist), R.drawable.fm_error_icon);
				}
				fileList = temp;
			}
		} else {   																			// Current path not exist
			Item[] temp = new Item[1];
			temp[0] = new Item(parentActivity.getString(R.string.fm_no_path_exist), R.drawable.fm_error_icon);
			fileList = temp;
		}
		adapter = new ArrayAdapter<Item>(parentActivity, android.R.layout.select_dialog_item, android.R.id.text1, fileList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = null;
				// Guards against the adapter asking for a row beyond the current array, returning
				// null in that case.
				if (position < fileList.length) {
					view = super.getView(position, convertView, parent);
					TextView textView = (TextView) view.findViewById(android.R.id.text1);  // Put the icon in the Text View
            	   
					textView.setCompoundDrawablesWithIntrinsicBounds(fileList[position].icon, 0, 0, 0);     
            	   
					// Add margin between image and text (support various screen densities)
					int dp5 = (int) (5 * parentActivity.getResources().getDisplayMetrics().density + 0.5f);
					textView.setCompoundDrawablePadding(dp5);
				}
				return view;
			}
		};
	}

	private void showPath() {																			// Show current path
		String text = path.toString();
		if (text.isEmpty()) {
			text = "...";
		}
		if (currentPath != null) {
			currentPath.setText(text);
		}
	}  

	public Dialog createDialog(int id) {
	  	// Every navigation step rebuilds the whole dialog, so the previous one is dismissed first.
	  	if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
  		// Inflate our UI from its XML layout description.
  		LayoutInflater inflater = (LayoutInflater)parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  		final View layout = inflater.inflate(R.layout.file_manager_dialog, null);
  
		// Текст на заголовке диалога
		TextView title = (TextView) layout.findViewById(R.id.text_title);
		title.setText(dialogTitle);
		// Путь к текущему файлу
		currentPath = (TextView) layout.findViewById(R.id.text_path);
		// Кнопка разворота, находящаяся вверху либо внизу 
		LinearLayout buttonLayout = (LinearLayout) layout.findViewById(R.id.buttons);
		// Кнопка NOTHING, причем только одна, при размере списка меньше чем четыре элемента
		Button btnCancelOne = (Button) layout.findViewById(R.id.button_cancel_one);
		// Кнопка ВВЕРХ, только когда размер списка достаточно велик
      if (buttonUpPosition == BUTTON_UP_BOTTOM || (buttonUpPosition == BUTTON_UP_DINAMIC && !dialogSmall)) {	// No scroll - one button - big list
			buttonLayout.setVisibility(View.VISIBLE);											// Always present
			btnCancelOne.setVisibility(View.GONE);
			Button buttonUp = (Button) layout.findViewById(R.id.button_up);
			buttonUp.setText("  " + parentActivity.getString(R.string.fm_up));
			if (path.toString().length() > 1) {					// If not root folder
				buttonUp.setCompoundDrawablesWithIntrinsicBounds(parentActivity.getResources().getDrawable(R.drawable.fm_directory_up_icon), null, null, null);     
				buttonUp.setOnClickListener(new OnClickListener() {				// Up button, saved in layoug XML, at top or bottom
					public void onClick(View v) {
						if (folderOnly) {
							folderUp();
						} else {
							chosenPrevName = path.getName();
							path = new File(getPath(path.toString()));
							chosenFilePath = path.toString();
						}
						loadFileList();
						dialog = createDialog(dialogId);
					}
				});
			} else {															// In root folder
				buttonUp.setCompoundDrawablesWithIntrinsicBounds(parentActivity.getResources().getDrawable(R.drawable.fm_directory_noup_icon), null, null, null);
			}
			Button btnCancel = (Button) layout.findViewById(R.id.button_cancel);
			btnCancel.setText("  " + parentActivity.getString(R.string.fm_nothing));
			btnCancel.setCompoundDrawablesWithIntrinsicBounds(parentActivity.getResources().getDrawable(R.drawable.menu_cancel_ok_icon), null, null, null);  
			btnCancel.setOnClickListener(new OnClickListener() {				// Cancel chosen file or folder 
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		} else {																	// No scroll - only one button - small list
			buttonLayout.setVisibility(View.GONE);
			btnCancelOne.setVisibility(View.VISIBLE);
			btnCancelOne.setText("  " + parentActivity.getString(R.string.fm_nothing));
			btnCancelOne.setCompoundDrawablesWithIntrinsicBounds(parentActivity.getResources().getDrawable(R.drawable.menu_cancel_ok_icon), null, null, null);  
			btnCancelOne.setOnClickListener(new OnClickListener() {			// Cancel only button  
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		}

		// Получить текущее имя файла для загрузки
		fileNameEdit = (EditText) layout.findViewById(R.id.filename);
      if (!editFileName) {																					// FILENAME NOT EDITABLE
         // ********* (!) NO CURRENT FILE CHOSEN *********
      	if (!folderOnly) {
       	   // Without editing, the name box shows a placeholder text that setOpenButton treats as
       	   // "nothing chosen".
       	   chosenFileName = parentActivity.getString(R.string.fm_no_selected_file);		// No file chosen yet - fix text
      	}        
      	fileNameEdit.setInputType(0);
      	fileNameEdit.setFocusable(false);
      } 
      fileNameEdit.setText(chosenFileName);
  
		// Пустая кнопка открытия данных, SetOpenButton() сделает ее неактивной если fileName не валидно
		openButton = (Button) layout.findViewById(R.id.button_pick);
		openButton.setText(buttonName);
      setOpenButton();
      openButton.setOnClickListener(new OnClickListener() {		// Open button
         public void onClick(View v) {
		   	if (editFileName) {
		   		String name = fileNameEdit.getText().toString();
		   		// Empty names and names starting with "." are refused silently; the dialog stays
		   		// open.
		   		if (name.isEmpty() || name.charAt(0) == '.') {
		   			return;
		   		}
		   		chosenFileName = checkExtention(name);
		   		chosenFilePath = path.toString();
		   	}
     			sendSelected();
         }
      });
  		
		// Список файлов и папок
		ListView file_List = (ListView) layout.findViewById(R.id.file_list);
		file_List.setBackgroundColor(Color.WHITE);
		file_List.setCacheColorHint(Color.WHITE);
  
		// Prepare list for display
		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
		builder.setView(layout);
		if (fileList == null) {																			// No file exist
			dialog = builder.create();
		} else {
			file_List.setAdapter(adapter);
  
			// Подняться вверх по каталогу, в выбранной папке или файле
			if (chosenPrevName.length() > 1) {					// Find selected element  
				for (int i = 0; i < fileList.length; i++) {
					if (chosenPrevName.equals(fileList[i].toString())) {
						file_List.setSelection(i);				// Set selection by index
						break;
					}
				}
			}
			// Реакция на нажатие в списке файлов
			file_List.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
					long millisecondCurrent = System.currentTimeMillis();
					long deltaMillisecond = millisecondCurrent - millisecondPrevious;
					String selected = fileList[which].file;
					chosenPrevName = "";
					// Double click is detected as two clicks on the same File within
					// DOUBLE_CLICK_MILLISECOND; millisecondPrevious is static, so it is shared by
					// all instances.
					File sel = new File(path + "/" + selected);
					// If this is a double click
					boolean doubleClick = false;
					if (sel.equals(pathPrevious) && deltaMillisecond < DOUBLE_CLICK_MILLISECOND) {
						doubleClick = true;
					}

					if (sel.isDirectory()) {
						if (folderOnly) {												// If choose folder only:  Single - set file name, Double - open folder
							if (doubleClick) {
								folderDown(sel);
								selectFirstFile();
								// -1 makes the next click's delta huge, so a third click is not a
								// new double click.
								millisecondPrevious = -1;							// Not handle triple click
							} else {														// Single click
								millisecondPrevious = millisecondCurrent;
								setSelected(selected);								// Set folder SINGLE
								setOpenButton();
							}
						} else {															// Otherwise a click opens the folder  
							folderDown(sel);
						}
					} else {																// If try select file
						// The "Up" row is recognised by its label and by no such file existing, so
						// a real file of that name is opened as a file.
						if (selected.equalsIgnoreCase(parentActivity.getString(R.string.fm_up)) && !sel.exists()) {  		// Return up again while "../" exist
							if (folderOnly) {
								folderUp();
							} else {
								chosenPrevName = path.getName();
								path = new File(getPath(path.toString()));
								chosenFilePath = path.toString();
							}
							loadFileList();
							dialog = createDialog(dialogId);
						} else {
							if (doubleClick) {
								sendSelected();											// Choose file
							} else {
								setSelected(selected);									// SINGLE click file name ONLY
								setOpenButton();
							}
						}
					}
					// Updated after every click so the next click can be compared for a double
					// click.
					pathPrevious = sel;
				}
			});
  		
			// Добавить обработку длинного нажатия (открыть как родителя) в список папок и файлов
			file_List.setOnItemLongClickListener(new OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int which, long arg3) {		// Long click opens a folder or chooses the item at once
					String selected = fileList[which].file;
					chosenPrevName = "";
					File sel = new File(path + "/" + selected);
					// In folder mode a long click on a folder chooses it instead of opening it.
					if (sel.isDirectory() && !folderOnly) {			// If not folder-only mode, long click opens the folder
						folderDown(sel);
						selectFirstFile();
					} else if (!selected.equalsIgnoreCase(parentActivity.getString(R.string.fm_up)) || sel.exists()) {	// Otherwise long click chooses the item
						setSelected(selected);
						sendSelected();
					}
					return true;
				}
			});
			showPath();
			dialog = builder.show();
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// closeMessage is set to 0 by sendSelected, so after a choice the cancel
					// message is not sent; a plain cancel sends closeMessage (default -1).
					if (closeMessage != 0) {
						uiHandler.sendEmptyMessage(closeMessage);					// Close procedure will be called in external Handler	
					}
					dialog.dismiss();
					parentActivity.removeDialog(dialogId);
				}
			});
		}
		return dialog;
	}

	private void folderUp() {
		File name = new File(chosenFilePath);
		String fileName = name.getName().toString();
		chosenFileName = checkExtention(fileName);
		chosenPrevName = chosenFileName;
		chosenFilePath = getPath(chosenFilePath);
		path = new File(chosenFilePath);
	}

	private void folderDown(File sel) {
		path = new File(sel + "");
		chosenFilePath = path.toString();
		loadFileList();
		dialog = createDialog(dialogId);
	}
  
	private void selectFirstFile() {
		// Remember first name - usually it is UP or first by order (when folder is last in list), it uses after transition to other folder
		chosenFileName = (fileList[0].file.equalsIgnoreCase(parentActivity.getString(R.string.fm_up)) && fileList.length <= 1) ? (editFileName ? "noname" : parentActivity.getString(R.string.fm_no_selected_file)) : fileList[0].file;
		setSelected(chosenFileName);
		setOpenButton();
	}
	  
	private void setSelected(String selected) {
		chosenFileName = selected;
		fileNameEdit.setText(chosenFileName);
	}
   
   // Send selected file name back
	private void sendSelected() {
		Message msg = Message.obtain(null, uiMessage);
		Bundle b = new Bundle();
         // The result is always "path/name"; in the root this gives "//name".
         b.putString("fileName", chosenFilePath + "/" + chosenFileName);
		msg.setData(b);		    		
		uiHandler.sendMessage(msg);
      // Must be set before cancel(), whose listener checks it to skip the close message.
      closeMessage = 0;
      dialog.cancel();
	}
  
	private void setOpenButton() {
		// The placeholder text counts as no choice and keeps the Open button disabled.
		if (!chosenFileName.isEmpty() && !chosenFileName.equalsIgnoreCase(parentActivity.getString(R.string.fm_no_selected_file))) {
         openButton.setEnabled(true);
         openButton.setTextColor(Color.BLACK);
      } else {
         openButton.setEnabled(false);
         openButton.setTextColor(Color.GRAY);
      }
	}  

	/**
	 * Folders sort before files; within each group names compare without case. Uses the current
	 * path field, so it must be called before path changes.
	 */
	class FileComparator implements Comparator<String>{
		public int compare (String item1, String item2) {
			File status1 = new File(path, item1);
			File status2 = new File(path, item2);
			if (status1.isDirectory() && !status2.isDirectory()) {
				return -1;
			} else if (!status1.isDirectory() && status2.isDirectory()) {
				return 1;
			} else {
				return item1.compareToIgnoreCase(item2);
			}
		}
	}

	private class Item {
		public String file;
		public int icon;
		public Item(String file, Integer icon) {
			this.file = file;
			this.icon = icon;
		}
		public String toString() {
			return file;
		}
	}			
}
