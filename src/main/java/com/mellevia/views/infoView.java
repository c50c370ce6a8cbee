/*
 * Builds a panel, inflated into itself, with a title above a content area that can hold top and
 * bottom text with unit labels, satellite text, a sky-plot image, a centre image or a bottom
 * image. Initial text, colours and images come from XML attributes. Callers then switch the panel
 * between display modes with the show methods, each of which hides the sections it does not use
 * and blanks stale text. The sizes these methods apply live in fields set by setTextSize, so
 * setTextSize must run before a mode or text setter for the new sizes to take effect.
 */
package com.mellevia.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellevia.R;

public class infoView extends RelativeLayout {

	/**
	 * Text sizes are in sp, the default unit of TextView.setTextSize, and the paddings are in
	 * pixels. They are read only when a setter applies them to a view.
	 */
	private float textBigSize = 25;
	private float textSmallSize = 18;
	private float textSatSize = 20;
	private float textUnitSize = 15;
	private int textSatBottomPadding = 30;
	private int textSmallTopPadding = 0;
	
	private TextView titleInfo = null;
	private TextView textInfoTop = null;
	private TextView textUnitTopTop = null;
	private TextView textUnitTopBottom = null;
	private TextView textSatTop = null;
	private TextView textSatBottom = null;
	private TextView textInfoBottom = null;
	private ImageView imageSkyPlot = null;
	private ImageView imageCenter = null;
	private ImageView imageBottom = null;
	private LinearLayout layout = null;
	private LinearLayout layoutTitle = null;
	private LinearLayout layoutContent = null;
	private RelativeLayout layoutSat = null;
	private RelativeLayout layoutCenter = null;

	/**
	 * The context must be an Activity, since inflation goes through the Activity's layout
	 * inflater; any other context throws ClassCastException.
	 */
	public infoView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		((Activity) getContext()).getLayoutInflater().inflate(R.layout.info_view, this, true);
		setUpViews();
		setAttrs(attrs);
	}

	public infoView(final Context context) {
		this(context, null);
	}

	/**
	 * Picks the large or normal set of sizes and paddings; for example, true gives 38 sp big text
	 * and 70 px of padding above the lower satellite text. Views already styled keep their old
	 * sizes until restyled.
	 */
	public void setTextSize(boolean textIsBig) {
		textBigSize = textIsBig ? 38 : 25;
		textSmallSize = textIsBig ? 32 : 18;
		textSatSize = textIsBig ? 36 : 20;
		textUnitSize = textIsBig ? 27 : 15;
		textSatBottomPadding = textIsBig ? 70 : 30;
		textSmallTopPadding = textIsBig ? 13 : 7;
	}

	/**
	 * Looks up the children once, right after inflation in the constructor. The setters use these
	 * fields without null checks; only the show and hide helpers check for null.
	 */
	private void setUpViews() {
		titleInfo = (TextView) findViewById(R.id.titleInfo);
		textInfoTop = (TextView) findViewById(R.id.textInfoTop);
		textSatTop = (TextView) findViewById(R.id.textSatTop);
		textSatBottom = (TextView) findViewById(R.id.textSatBottom);
		textUnitTopTop = (TextView) findViewById(R.id.textUnitTopTop);
		textUnitTopBottom = (TextView) findViewById(R.id.textUnitTopBottom);
		textInfoBottom = (TextView) findViewById(R.id.textInfoBottom);
		imageSkyPlot = (ImageView) findViewById(R.id.imageSkyPlot);
		imageCenter = (ImageView) findViewById(R.id.imageCenter);
		imageBottom = (ImageView) findViewById(R.id.imageBottom);
		layout = (LinearLayout) findViewById(R.id.layout);
		layoutTitle = (LinearLayout) findViewById(R.id.layoutTitle);
		layoutContent = (LinearLayout) findViewById(R.id.layoutContent);
		layoutSat = (RelativeLayout) findViewById(R.id.layoutSat);
		layoutCenter = (RelativeLayout) findViewById(R.id.layoutCenter);
	}

	/**
	 * Without attributes, as from the one-argument constructor, the layout's own defaults stay. A
	 * missing colour attribute becomes white, and a missing string or drawable sets null.
	 */
	private void setAttrs(final AttributeSet attrs) {
		if (attrs != null) {
			final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.InfoView, 0, 0);
			// layout attributes
			setLayoutBackgroundColor(a.getColor(R.styleable.InfoView_backLayoutColor, Color.WHITE));
			// title attributes
			setTitle(a.getString(R.styleable.InfoView_titleInfo));
			setTitleBackgroundColor(a.getColor(R.styleable.InfoView_backTitleColor, Color.WHITE));
			setTitleColor(a.getColor(R.styleable.InfoView_titleColor, Color.WHITE));
			// content attributes
			setTextTop(a.getString(R.styleable.InfoView_textInfoTop));
			setSatTop(a.getString(R.styleable.InfoView_textSatTop));
			setSatBottom(a.getString(R.styleable.InfoView_textSatBottom));
			setUnitTopTop(a.getString(R.styleable.InfoView_textUnitTopTop));
			setUnitTopBottom(a.getString(R.styleable.InfoView_textUnitTopBottom));
			setTextBottom(a.getString(R.styleable.InfoView_textInfoBottom));
			setContentColor(a.getColor(R.styleable.InfoView_contentColor, Color.WHITE));
			setContentBackgroundColor(a.getColor(R.styleable.InfoView_backContentColor, Color.WHITE));
			setImageSkyPlot(a.getDrawable(R.styleable.InfoView_imageSkyPlot));
			setImageCenter(a.getDrawable(R.styleable.InfoView_imageCenter));
			setImageBottom(a.getDrawable(R.styleable.InfoView_imageBottom));

			// Returns the TypedArray for reuse, so it must not be read after this call.
			a.recycle();
		}
	}

	/**
	 * Writes the width, in pixels or a LayoutParams constant such as MATCH_PARENT, into the inner
	 * layout's existing params; setLayoutParams makes the change take effect.
	 */
	public void setLayoutWidth(int data) {
		final ViewGroup.LayoutParams p = layout.getLayoutParams();
		p.width = data;
		layout.setLayoutParams(p);
	}

	public void setLayoutHeight(int data) {
		final ViewGroup.LayoutParams p = layout.getLayoutParams();
		p.height = data;
		layout.setLayoutParams(p);
	}

	public void setLayoutBackgroundColor(int color) {
		layout.setBackgroundColor(color);
	}

	public void setTitle(String text) {
		titleInfo.setText(text);
	}

	public void setTitleColor(int color) {
		titleInfo.setTextColor(color);
	}

	public void setTitleBackgroundColor(int color) {
		layoutTitle.setBackgroundColor(color);
	}

	/**
	 * Applies the current satellite size on every call, so calling it after setTextSize restyles
	 * the text.
	 */
	public void setSatTop(String text) {
		textSatTop.setTextSize(textSatSize);
		textSatTop.setText(text);
	}
	/**
	 * Also puts textSatBottomPadding pixels above the text, for example 30 px at normal size.
	 */
	public void setSatBottom(String text) {
		textSatBottom.setPadding(0, textSatBottomPadding, 0, 0);
		textSatBottom.setTextSize(textSatSize);
		textSatBottom.setText(text);
	}

	public void setImageSkyPlot(Bitmap bmp) {
		imageSkyPlot.setImageBitmap(bmp);
	}

	public void setImageSkyPlot(int resId) {
		imageSkyPlot.setImageResource(resId);
	}

	public void setImageSkyPlot(Drawable drawable) {
		imageSkyPlot.setImageDrawable(drawable);
	}
	
	/**
	 * Hides and disables the satellite section; showSatInfo reverses this.
	 */
	public void clearSatInfo() {
		if (layoutSat != null) {
			layoutSat.setEnabled(false);
			layoutSat.setVisibility(View.GONE);
		}
	}

	public void setImageBottom(Bitmap bmp) {
		imageBottom.setImageBitmap(bmp);
	}

	public void setImageBottom(int resId) {
		imageBottom.setImageResource(resId);
	}

	public void setImageBottom(Drawable drawable) {
		imageBottom.setImageDrawable(drawable);
	}
	
	public void removeImageBottom() {
		if (imageBottom != null) {
			imageBottom.setVisibility(View.GONE);
		}
	}

	public void showViewImageBottom() {
		if (imageBottom != null) {
			imageBottom.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Switches the lower slot from image to text and makes the top text big and bold.
	 */
	public void showtextBottom() {
		removeImageBottom();
		showViewTextBottom();
		setTextTopBig();
	}
	
	public void removeTextBottom() {
		if (textInfoBottom != null) {
			textInfoBottom.setVisibility(View.GONE);
		}
	}

	public void showViewTextBottom() {
		if (textInfoBottom != null) {
			textInfoBottom.setVisibility(View.VISIBLE);
		}
	}

	public void setTextTop(String text) {
		textInfoTop.setText(text);
	}

	/**
	 * Differs from setTextTopSmallBold only in the plain typeface. Both add the small top padding,
	 * which setTextTopBig resets to 0.
	 */
	public void setTextTopSmall() {
		textInfoTop.setTextSize(textSmallSize);
		textInfoTop.setTypeface(Typeface.DEFAULT);
		textInfoTop.setPadding(0, textSmallTopPadding, 0, 0);
	}
	
	public void setTextTopSmallBold() {
		textInfoTop.setTextSize(textSmallSize);
		textInfoTop.setTypeface(Typeface.DEFAULT_BOLD);
		textInfoTop.setPadding(0, textSmallTopPadding, 0, 0);
	}

	public void setTextTopBig() {
		textInfoTop.setTextSize(textBigSize);
		textInfoTop.setTypeface(Typeface.DEFAULT_BOLD);
		textInfoTop.setPadding(0, 0, 0, 0);
	}

	/**
	 * The show methods pass empty strings here to blank both unit labels without changing their
	 * visibility.
	 */
	public void setTextUnit(String textTop, String textBottom) {
		textUnitTopTop.setTextSize(textUnitSize);
		textUnitTopBottom.setTextSize(textUnitSize);
		textUnitTopTop.setText(textTop);
		textUnitTopBottom.setText(textBottom);
	}

	public void setUnitTopTop(String text) {
		textUnitTopTop.setTextSize(textUnitSize);
		textUnitTopTop.setText(text);
	}
	public void setUnitTopBottom(String text) {
		textUnitTopBottom.setTextSize(textUnitSize);
		textUnitTopBottom.setText(text);
	}

	public void setTextBottom(String text) {
		textInfoBottom.setText(text);
	}

	public void setTextBottomSmall() {
		textInfoBottom.setTextSize(textSmallSize);
		textInfoBottom.setTypeface(Typeface.DEFAULT);
	}

	public void setTextBottomBig() {
		textInfoBottom.setTextSize(textBigSize);
		textInfoBottom.setTypeface(Typeface.DEFAULT_BOLD);
	}

	/**
	 * Covers every text in the content area but not the title, which has its own colour setter.
	 */
	public void setContentColor(int color) {
		textInfoTop.setTextColor(color);
		textInfoBottom.setTextColor(color);
		textUnitTopTop.setTextColor(color);
		textUnitTopBottom.setTextColor(color);
		textSatTop.setTextColor(color);
		textSatBottom.setTextColor(color);
	}

	public void setContentBackgroundColor(int color) {
		layoutContent.setBackgroundColor(color);
	}

	public void setImageCenter(Bitmap bmp) {
		imageCenter.setImageBitmap(bmp);
	}

	public void setImageCenter(int resId) {
		imageCenter.setImageResource(resId);
	}

	public void setImageCenter(Drawable drawable) {
		imageCenter.setImageDrawable(drawable);
	}

	public void clearImageCenter() {
		if (layoutCenter != null) {
			layoutCenter.setEnabled(false);
			layoutCenter.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows only the top text, small and plain, above the bottom image. The satellite section,
	 * centre image and bottom text are hidden, and the units are blanked.
	 */
	public void showImageBottom(int color) {
		clearSatInfo();
		clearImageCenter();
		removeTextBottom();
		setTextUnit("", "");
		showViewImageBottom();
		setTextTopSmall();
		setContentColor(color);
	}
	
	/**
	 * Shows the satellite section with big top text and small bottom text. It blanks the top, unit
	 * and bottom text so nothing from the previous mode remains, and hides the bottom and centre
	 * images.
	 */
	public void showSatInfo(int color) {
		if (layoutSat != null) {
			layoutSat.setVisibility(View.VISIBLE);
			layoutSat.setEnabled(true);
		}
		showtextBottom();
		setTextTop("");
		setTextUnit("", "");
		setTextBottom("");
		setTextBottomSmall();
		setContentColor(color);
		clearImageCenter();
	}
	
	
	/**
	 * Hides the bottom text, bottom image and satellite section, and blanks the top and unit text.
	 * Content colour is left unchanged, and the top text view itself stays visible.
	 */
	public void showImageCenter() {
		if (layoutCenter != null) {
			layoutCenter.setVisibility(View.VISIBLE);
			layoutCenter.setEnabled(true);
		}
		removeTextBottom();
		removeImageBottom();
		setTextTop("");
		setTextUnit("", "");
		clearSatInfo();
	}
	
	/**
	 * Shows big top text over small bottom text, with units blanked and the satellite, centre and
	 * bottom image sections hidden.
	 */
	public void showTextTopBottomSmall(int color) {
		showtextBottom();
		setTextUnit("", "");
		setTextBottomSmall();
		setContentColor(color);
		clearSatInfo();
		clearImageCenter();
	}
	
	/**
	 * Same as showTextTopBottomSmall, except the bottom text is big and bold too.
	 */
	public void showTextTopBottomBig(int color) {
		showtextBottom();
		setTextUnit("", "");
		setTextBottomBig();
		setContentColor(color);
		clearSatInfo();
		clearImageCenter();
	}
	
	/**
	 * Like showTextTopBottomBig, but leaves the unit labels' text as it is, so units set earlier
	 * stay shown.
	 */
	public void showTextWithUnits(int color) {
		showtextBottom();
		setTextBottomBig();
		setContentColor(color);
		clearSatInfo();
		clearImageCenter();
	}
}
