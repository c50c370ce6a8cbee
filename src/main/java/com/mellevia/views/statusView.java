/*
 * A status bar for a map screen that shows a title, a GPS icon, a north arrow, a battery icon and
 * a go-to marker. The last known states are kept in static fields, so any new instance, such as
 * one rebuilt with its activity, shows the same title, GPS state, battery icon, arrow and go-to
 * flag. The constructor inflates the layout into this view, binds the children, then applies XML
 * attributes. The GPS, north and battery Show methods change an image only when the value differs.
 * Battery broadcasts go through BatteryInfo, which turns the intent into a percentage or a
 * charging marker for ShowBatteryStatus.
 */
package com.mellevia.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellevia.R;
import com.mellevia.utils.FormaTer;

public class statusView extends RelativeLayout {

	/**
	 * GPS state; the icon shown is gpsId[index + 1], so valid values run from -1 to 2.
	 */
	static private int iGpsStatusLastIdx = -1;
	/**
	 * Battery icon state, offset by one into batteryId: -1 picks the connected icon and 0 to 6
	 * pick battery0 to battery6. The start value of -2 matches no computed status, so the first
	 * one is drawn.
	 */
	static private int iBatteryStatusLastIdx = -2;
	/**
	 * Last value given to ShowBatteryStatus, a percentage or -1 while charging; -2 means none yet.
	 */
	static private int iBatteryLastLevel = -2;
	/**
	 * Index into northId, 0 to 3. The start value of -2 lets the ShowNorthDirection(0) call in
	 * setUpViews draw the arrow.
	 */
	static private int iNorthLastDirection = -2;
	static private String sTitleMapText = new String("");
	static private boolean bGoToStatus = false;

	private TextView titleMapText;

	private RelativeLayout layoutStatusBar;
	private ImageView layoutGpsStatus;
	private ImageView layoutNorthDirection;;
	private ImageView layoutBatteryStatus;
	private ImageView layoutGoTo;
	
	private Integer[] gpsId = { R.drawable.gps_blue, R.drawable.gps_red,
			R.drawable.gps_yellow, R.drawable.gps_green };
	private Integer[] northId = { R.drawable.north_arrow_top,
			R.drawable.north_arrow_right, R.drawable.north_arrow_bottom,
			R.drawable.north_arrow_left };
	private Integer[] batteryId = { R.drawable.battery_connected,
			R.drawable.battery0, R.drawable.battery1, R.drawable.battery2,
			R.drawable.battery3, R.drawable.battery4, R.drawable.battery5,
			R.drawable.battery6 };

	public int getLastGpsStatus() {
		return iGpsStatusLastIdx;
	}

	public statusView(Context context) {
		this(context, null);
	}

	/**
	 * The cast of getContext() to Activity means this view must be built with an Activity context.
	 * Children are bound before setAttrs because the attribute setters write into them.
	 */
	public statusView(Context context, AttributeSet attrs) {
		super(context, attrs);

		((Activity) getContext()).getLayoutInflater().inflate(
				R.layout.status_view, this, true);

		setUpViews();
		setAttrs(attrs);
	}

	private void setUpViews() {

		titleMapText = (TextView) findViewById(R.id.titleMap);
		layoutStatusBar = (RelativeLayout) findViewById(R.id.layoutStatusBar);
		layoutGpsStatus = (ImageView) findViewById(R.id.layoutGpsStatus);
		layoutNorthDirection = (ImageView) findViewById(R.id.layoutNorthDirection);
		layoutBatteryStatus = (ImageView) findViewById(R.id.layoutBatteryStatus);
		layoutGoTo = (ImageView) findViewById(R.id.layoutGoTo);
		
		ShowGpsStatus(iGpsStatusLastIdx);
		ShowNorthDirection(0);
		ShowGoToStatus(bGoToStatus);

		// When the view comes from XML, setImageGps in setAttrs then replaces this with the icon
		// for the stored GPS state.
		layoutGpsStatus.setImageResource(gpsId[0]);
	}

	private void setAttrs(AttributeSet attrs) {

		if (attrs != null) {

			// Attributes are read by index: 0 is the background color, 1 the title and 2 the title
			// color, with white as the default color.
			TypedArray ta = getContext().obtainStyledAttributes(attrs,
					R.styleable.StatusView, 0, 0);

			setLayoutBackgroundColor(ta.getColor(0, Color.WHITE));
			setTitleInit(ta.getString(1));
			setTitleColor(ta.getColor(2, Color.WHITE));

			// Each of these setters redraws its icon from the stored static state.
			setImageGps(ta.getDrawable(3));
			setImageNorth(ta.getDrawable(6));
			setImageBattery(ta.getDrawable(6));
			setImageGoTo(ta.getDrawable(5));
			ta.recycle();

		}
	}

	public void setLayoutWidth(int data) {

		ViewGroup.LayoutParams p = (ViewGroup.LayoutParams) layoutStatusBar
				.getLayoutParams();
		p.width = data;
		layoutStatusBar.setLayoutParams(p);
	}

	public void setLayoutHeight(int data) {

		ViewGroup.LayoutParams p = (ViewGroup.LayoutParams) layoutStatusBar
				.getLayoutParams();
		p.height = data;
		layoutStatusBar.setLayoutParams(p);
	}

	public void setLayoutBackgroundColor(int color) {

		layoutStatusBar.setBackgroundColor(color);
	}

	public void setTitleCoord(double lat, double lon, int format) {

		titleMapText.setText(sTitleMapText = FormaTer.coorToString(lat, lon,
				format));
	}

	public void setTitleCoord(String text) {

		titleMapText.setText(sTitleMapText = text.toString());
	}

	/**
	 * A title stored by an earlier instance takes priority over the XML title.
	 */
	private void setTitleInit(String text) {

		if (sTitleMapText.isEmpty())
			titleMapText.setText(text);
		else
			titleMapText.setText(sTitleMapText);
	}
	
	public void setTitle(String text)
	{
		sTitleMapText = text;
		titleMapText.setText(text);
	}

	public void setTitleColor(int color) {

		titleMapText.setTextColor(color);
	}

	private void setImageGps(Drawable data) {
		if (layoutGpsStatus != null && (iGpsStatusLastIdx + 1 >= 0))
			layoutGpsStatus.setImageResource(gpsId[iGpsStatusLastIdx + 1]);
	}

	private void setImageNorth(Drawable data) {
		if (layoutNorthDirection != null && iNorthLastDirection >= 0)
			layoutNorthDirection.setImageResource(northId[iNorthLastDirection]);
	}

	private void setImageBattery(Drawable data) {
		if (layoutBatteryStatus != null && (iBatteryStatusLastIdx + 1 >= 0))
			ShowBatteryLevel(iBatteryStatusLastIdx + 1);
	}

	/**
	 * iStatus indexes batteryId directly, so it must lie from 0 to 7.
	 */
	private void ShowBatteryLevel(int iStatus) {
		layoutBatteryStatus.setImageResource(batteryId[iStatus]);

		Log.i("Battery", "status" + iStatus);
	}

	public void ShowGpsStatus(int iStatus) {
		if (iGpsStatusLastIdx != iStatus) {
			iGpsStatusLastIdx = iStatus;
			layoutGpsStatus.setImageResource(gpsId[iGpsStatusLastIdx + 1]);
		}
	}

	// Returns 1 while charging, -1 otherwise, 0 if the intent is not a battery change
	public int BatteryInfo(Intent intent) {
		int iRet = 0;

		if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
			{
				int iBatteryLevel = 0;

				switch (intent.getIntExtra(BatteryManager.EXTRA_STATUS,
						BatteryManager.BATTERY_STATUS_UNKNOWN)) {
				case BatteryManager.BATTERY_STATUS_CHARGING:
					// -1 makes ShowBatteryStatus choose the connected icon.
					iBatteryLevel = -1;
					iRet = 1;
					break;
				default:
					int iLevel = intent
							.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
					int iScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE,
							100);

					// Example: level 45 with scale 50 gives 90. A negative level or a scale of
					// zero passes the raw level through unchanged.
					iBatteryLevel = ((iLevel >= 0) && (iScale > 0)) ? (iLevel * 100)
							/ iScale
							: iLevel;
					iRet = -1;
				}

				ShowBatteryStatus(iBatteryLevel);
			}
		}

		return iRet;
	}

	public void ShowBatteryStatus(int iBatteryLevel) {

		// A level of zero is ignored, including a level that defaults to 0 when EXTRA_LEVEL is
		// absent.
		if (iBatteryLevel == 0 || iBatteryLastLevel == iBatteryLevel)
			return;

		iBatteryLastLevel = iBatteryLevel;

		// This default covers a used share of 95 or more, meaning 5 % or less, which is drawn as
		// battery6.
		int iBatteryStatus = 6;

		if (iBatteryLevel < 0 || iBatteryLastLevel > 100)
			iBatteryStatus = -1;
		else {
			// icons are ordered from full to empty
			int iUsedLevel = 100 - iBatteryLastLevel;

			// Example: level 72 gives a used share of 28, which falls below 35, so status is 2 and
			// batteryId[3], battery2, is shown.
			if (iUsedLevel < 5) {
				iBatteryStatus = 0;
			} else if (iUsedLevel < 15) {
				iBatteryStatus = 1;
			} else if (iUsedLevel < 35) {
				iBatteryStatus = 2;
			} else if (iUsedLevel < 65) {
				iBatteryStatus = 3;
			} else if (iUsedLevel < 85) {
				iBatteryStatus = 4;
			} else if (iUsedLevel < 95) {
				iBatteryStatus = 5;
			}
		}

		if (iBatteryStatusLastIdx != iBatteryStatus) {
			iBatteryStatusLastIdx = iBatteryStatus;
			ShowBatteryLevel(iBatteryStatusLastIdx + 1);
		}
	}


	/**
	 * iDirection must be 0 to 3, selecting the arrow pointing up, right, down or left.
	 */
	public void ShowNorthDirection(int iDirection) {
		if (iNorthLastDirection != iDirection) {
			iNorthLastDirection = iDirection;
			layoutNorthDirection.setImageResource(northId[iNorthLastDirection]);
		}
	}	
	
	public void ShowGoToStatus(boolean bGoTo) {

		// The flag is stored even without an icon view, so later instances still show it.
		bGoToStatus = bGoTo;
		if (layoutGoTo != null) {

			if (bGoTo) {
				layoutGoTo.setVisibility(View.VISIBLE);
				layoutGoTo.setImageResource(R.drawable.goto_status_icon);
				
			} else {
				layoutGoTo.setVisibility(View.GONE);
			}
		}
	}
	private void setImageGoTo(Drawable data) {
		ShowGoToStatus(bGoToStatus);
	}	
	
}
