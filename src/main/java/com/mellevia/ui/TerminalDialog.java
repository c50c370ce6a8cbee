/*
 * Shows a scrolling list of text lines, fed through newString, in a dialog of fixed width.
 * openDialog stores its arguments and calls createDialog, which builds the adapter over itemData,
 * shows the dialog and appends "...". newString needs createDialog to have run, because the
 * adapter is created there. The list keeps the newest 20 lines. Any cancel, whether by the button
 * or by close, sends uiMessage to the handler and removes the dialog.
 */
package com.mellevia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.mellevia.R;
import com.mellevia.utils.ScreenTools;

import java.util.ArrayList;

//=====================================================================================================
public class TerminalDialog {
	private Activity parentActivity = null;
	private String dlgTitle = "";
	private int dialogId = 1000;
	private int dlgIcon = -1;
	private int uiMessage = 0;

	/**
	 * Counts the lines in itemData so that trimming avoids calling size.
	 */
	private int stringCount = 0;
	private Dialog dialog = null;
	private Handler uiHandler = null;
	private ListView terminalView = null;
	/**
	 * Backs the adapter directly, so adapter.remove also removes the line from this list.
	 */
	private ArrayList<String> itemData = new ArrayList<String>();
	private ArrayAdapter<String> terminalAdapter = null;

	public Dialog openDialog(Activity parent, int id, String title, int icon, int uiMsg, Handler uiH){
		parentActivity = parent;
		dialogId = id;
		dlgTitle = title;
		dlgIcon = icon;
		uiHandler = uiH;
		uiMessage = uiMsg;
		return createDialog(dialogId);
	}
	//--------------------------------------------------------
	public Dialog createDialog(int id) {
		LayoutInflater inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.terminal_dialog, null);

		Button btnCancel = (Button) layout.findViewById(R.id.button_cancel);
		btnCancel.setText("  "+parentActivity.getString(R.string.menu_nothing));
		btnCancel.setCompoundDrawablesWithIntrinsicBounds(parentActivity.getResources().getDrawable(R.drawable.menu_cancel_ok_icon),null,null,null);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		// terminal data list
		terminalAdapter = new ArrayAdapter<String>(parentActivity, R.layout.terminal_item, itemData);
		terminalView = (ListView)layout.findViewById(R.id.terminal_view);
		terminalView.setTextFilterEnabled(true);
        terminalView.setBackgroundColor(parentActivity.getResources().getColor(R.color.navy_light));
        terminalView.setCacheColorHint(parentActivity.getResources().getColor(R.color.navy_light));
        terminalView.setDivider(null);
        terminalView.setDividerHeight(0);
        terminalView.setAdapter(terminalAdapter);
		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
		builder.setView(layout);
		builder.setTitle(dlgTitle);
		builder.setIcon(dlgIcon);
		// The dialog must be shown before its window attributes can be changed.
		dialog = builder.show();
		// fixed dialog width in dp
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// 276 dp converted to pixels for the current screen.
		int x = (int)(new ScreenTools().getPixelFromDp(276, parentActivity));
		params.width = x;
		dialog.getWindow().setAttributes(params);
		uiHandler.sendEmptyMessage(203);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// Sent on every cancel, since this dialog has no separate selection result.
				uiHandler.sendEmptyMessage(uiMessage);
				dialog.dismiss();
				parentActivity.removeDialog(dialogId);
			}
		});
		newString("...");
		return dialog;
	}
	//--------------------------------------------------------
	public void newString(String str) {
		itemData.add(str);
		// keep at most 20 lines
		if(++stringCount > 20){
			terminalAdapter.notifyDataSetChanged();
			terminalAdapter.remove(itemData.get(0));
			stringCount--;
		}
		terminalAdapter.notifyDataSetChanged();
	}
	//--------------------------------------------------------
	public void close() {
		dialog.cancel();
	}
}
