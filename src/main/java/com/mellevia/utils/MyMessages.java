/*
 * Shows messages as custom toasts and as dialogs built from inflated layouts, and reports dialog
 * button presses and dialog open and close to a Handler. The Context and Handler are static fields
 * set by whichever constructor ran last, so every instance uses the same ones. messageBox and
 * messageBoxTitle build a toast and show it at once. dialogInfo and dialogYesNo both go through
 * dialogBox, which fills the layout, wires the buttons, optionally starts a shared Timer that
 * cancels the dialog, and then shows it. Cancelling the dialog by button, back key or timer stops
 * that Timer and clears it.
 */
package com.mellevia.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.R;

import java.util.Timer;
import java.util.TimerTask;

public class MyMessages extends View {
	private static Context mContext = null;

	/**
	 * Only the two-argument constructor sets this. dialogBox sends to it without a null check
	 * whenever a button message id is above zero or shutBack is true.
	 */
	private static Handler uiHandler = null;

	/**
	 * Only the most recently built dialog is kept here. The button listeners, the cancel listener
	 * and AlertDialogCancelTask act on the dialog they were created with.
	 */
	private static AlertDialog alertDialog = null;
	/**
	 * Shared by all dialogs and created lazily by dialogBox when auto-close is asked for. It is
	 * set back to null when cancelled, because a cancelled java.util.Timer cannot schedule again,
	 * so the next auto-close needs a fresh one.
	 */
	private static Timer mTimer = null;

	/**
	 * Besides picking icons, this decides the buttons: 0 gives a single OK button, any value above
	 * zero adds a Yes button, and any value other than 0 uses the two-button No slot.
	 */
	public final static int DIALOG_OK = 0;
	public final static int DIALOG_YES_NO = 1;


	public MyMessages(final Context context) {
		super(context);

		mContext = context;
	}

	public MyMessages(final Context context, final Handler handler) {
		super(context);

		mContext = context;
		uiHandler = handler;
	}

	/**
	 * Resolves the string resource and delegates to the String overload.
	 */
	public void messageBox(boolean light, int delay, int flagStatus, int textId) {
		messageBox(light, delay, flagStatus, mContext.getString(textId));
	}

	/**
	 * delay goes straight to Toast.setDuration, so it must be a Toast duration constant such as
	 * Toast.LENGTH_SHORT or Toast.LENGTH_LONG, not a count of milliseconds.
	 */
	public void messageBox(boolean light, int delay, int flagStatus, String message) {
	  
	  final LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  final View layout = layoutInflater.inflate(light ? R.layout.message_box_light : R.layout.message_box_dark, (ViewGroup) findViewById(R.id.messagelayout));
	  final TextView text = (TextView) layout.findViewById(R.id.messageText);
	  text.setText(message);

		final ImageView image = (ImageView) layout.findViewById(R.id.messageIcon);
		// DIALOG_OK shows the error icon and DIALOG_YES_NO the warning icon; any other value, for
		// example 2, shows the info icon.
		switch (flagStatus) {
			case DIALOG_OK:
			  image.setImageResource(R.drawable.error_icon);
				break;
			case DIALOG_YES_NO:
			  image.setImageResource(R.drawable.warning_icon);
				break;
			default:
			  image.setImageResource(R.drawable.info_icon);
				break;
		}

		Toast toast = new Toast(mContext);
		toast.setDuration(delay);
		toast.setView(layout);
		// Anchored at the top centre, 27 px below the top edge.
		toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 27);
		toast.show();
	}

  /**
   * Like messageBox, but always shown long, with bold text and a status caption chosen together
   * with the icon by flagStatus.
   */
  public void messageBoxTitle(int flagStatus, int messageId) {

    final LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View layout = layoutInflater.inflate(R.layout.message_box_title_icon, (ViewGroup) findViewById(R.id.messagelayout));
    
    final ImageView image = (ImageView) layout.findViewById(R.id.messageIcon);
    final TextView statusText = (TextView) layout.findViewById(R.id.statusText);
    final TextView text = (TextView) layout.findViewById(R.id.messageText);
    text.setText(messageId);
    text.setTypeface(Typeface.DEFAULT_BOLD);

    switch (flagStatus) {
      case DIALOG_OK:
        image.setImageResource(R.drawable.error_icon);
        statusText.setText(R.string.message_error);
        break;
      case DIALOG_YES_NO:
        image.setImageResource(R.drawable.warning_icon);
        statusText.setText(R.string.message_warning);
        break;
      default:
        image.setImageResource(R.drawable.info_icon);
        statusText.setText(R.string.message_info);
        break;
    }

    Toast toast = new Toast(mContext);
    toast.setDuration(Toast.LENGTH_LONG);
    toast.setView(layout);
    toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 27);
    toast.show();
  }

  /**
   * Gives a single OK button that sends no Handler message, shows the no-detail text when message
   * is empty, and closes on its own after 10 seconds.
   */
  public void dialogInfo(int icon, String title, String message, boolean textIsBold, boolean shutBack) {
    dialogBox(icon, title, message,
              mContext.getString(R.string.no_detail_information),
              textIsBold, shutBack, DIALOG_OK, 0, 0, 10);
  }
  
  /**
   * Has no auto-close. messageYes and messageNo are Handler message codes, sent only when above
   * zero, and shutBack is true, so 203 is sent on show and 202 on cancel.
   */
  public void dialogYesNo(int titleId, String message, int messageYes, int messageNo) {
    dialogBox(R.drawable.question_icon, mContext.getString(titleId), message, "", false, true, DIALOG_YES_NO, messageYes, messageNo, 0);
  }

  private void dialogBox(int icon, String title, String message, String messageWhenEmpty,
      boolean textIsBold, final boolean shutBack, int messageType, final int messageYes, final int messageNo, int autoCloseTime) {

    final LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View layout = layoutInflater.inflate(R.layout.message_box_title_icon, (ViewGroup) findViewById(R.id.messagelayout));

    final ImageView image = (ImageView) layout.findViewById(R.id.messageIcon);
    final TextView statusText = (TextView) layout.findViewById(R.id.statusText);
    final TextView text = (TextView) layout.findViewById(R.id.messageText);

    image.setImageResource(icon);
    statusText.setText(title);
    // An empty message shows messageWhenEmpty as plain text; anything else is parsed as HTML. A
    // null message throws NullPointerException here.
    text.setText(!message.isEmpty() ? Html.fromHtml(message) : messageWhenEmpty, TextView.BufferType.SPANNABLE);
    if (textIsBold) {
      text.setTypeface(Typeface.DEFAULT_BOLD);
    }

    // Held in the local dialog for the listeners and in the static field, so the
    // AlertDialogCancelTask built below captures this same dialog.
    final AlertDialog dialog = alertDialog = new AlertDialog.Builder(mContext).create();
    alertDialog.setView(layout);

    layout.findViewById(R.id.separator_button).setVisibility(View.VISIBLE);
    // buttonCancel
    int btnCancelId = 0, btnCancelTextId = 0, btnCancelIconId = 0;
    // DIALOG_OK uses the single-button slot labelled OK; every other type uses the two-button slot
    // labelled No.
    switch (messageType) {
      case DIALOG_OK:
        btnCancelId = R.id.button_cancel_one;
        btnCancelTextId = R.string.menu_ok;
        btnCancelIconId = R.drawable.menu_cancel_ok_icon;
        break;
      default:
        btnCancelId = R.id.button_cancel_two;
        btnCancelTextId = R.string.menu_no;
        btnCancelIconId = R.drawable.menu_close_icon;
        break;
    }
    final Button buttonCancel = (Button) layout.findViewById(btnCancelId);
    buttonCancel.setVisibility(View.VISIBLE);
    buttonCancel.setText("  " + mContext.getString(btnCancelTextId));
    buttonCancel.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(btnCancelIconId), null, null, null);
    buttonCancel.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Zero or a negative id sends nothing. Either way the dialog is cancelled, which runs the
        // cancel listener set below.
        if (messageNo > 0) {
          uiHandler.sendEmptyMessage(messageNo);
        }
        dialog.cancel();
      }
    });
    // buttonOk
    if (messageType > 0) {
      final LinearLayout buttonDialogTwo = (LinearLayout) layout.findViewById(R.id.buttons_two);
      buttonDialogTwo.setVisibility(View.VISIBLE);
      final Button buttonOk = (Button) layout.findViewById(R.id.button_yes_two);
      buttonOk.setVisibility(View.VISIBLE);
      buttonOk.setText("  " + mContext.getString(R.string.menu_yes));
      buttonOk.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.menu_ok_icon), null, null, null);
      buttonOk.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          if (messageYes > 0) {
            uiHandler.sendEmptyMessage(messageYes);
          }
          dialog.cancel();
        }
      });
    }

    if (autoCloseTime > 0) {
      if (mTimer == null) {
        mTimer = new Timer();
      }

      AlertDialogCancelTask alertDialogCancelTask = new AlertDialogCancelTask();
      // The first run comes after autoCloseTime seconds, so 10 gives 10000 ms. run cancels mTimer,
      // which stops the 10000 ms repeat while mTimer is still this Timer.
      mTimer.schedule(alertDialogCancelTask, autoCloseTime*1000, 10000);
    }
    
    alertDialog.show();
    // With shutBack, the Handler gets 203 once the dialog is shown and 202 from the cancel
    // listener below, so the two bracket the dialog's life.
    if (shutBack) {
      uiHandler.sendEmptyMessage(203);
    }

    alertDialog.setCancelable(true);
    // assign OnCancelListener
    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        if (shutBack) {
          uiHandler.sendEmptyMessage(202);
        }
        dialog.dismiss();
        // cancel timer to close dialog
        if (mTimer != null) {
          // Stops any pending auto-close task so it cannot fire later, and clears the field so a
          // later dialog creates a new Timer.
          mTimer.cancel();
          mTimer = null;
        }
      }
    });

  }

  // class to close AlertDialog by TimerTask
  static class AlertDialogCancelTask extends TimerTask {
    // the dialog just built when the task is made
    private final AlertDialog dialog = alertDialog;

    /**
     * Cancels the captured dialog, then stops and clears the shared Timer. The null check covers
     * mTimer having been cleared already.
     */
    public void run() {
      if (dialog != null) {
        dialog.cancel();
      }
      if (mTimer != null) {
        mTimer.cancel();
        mTimer = null;
      }
    }
  }

}
