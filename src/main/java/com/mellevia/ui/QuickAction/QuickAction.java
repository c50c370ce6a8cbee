/*
 * Builds a popup from a vertical or horizontal layout, adds one clickable view per ActionItem to
 * its track and opens it beside a spot on the screen. addActionItem appends entries in call order
 * with 0-based positions. show then measures the filled root, picks the side and height, places an
 * arrow and opens the window. A click reaches the item listener first, then closes the popup
 * unless the item is sticky, and every close reaches the dismiss listener.
 */
package com.mellevia.ui.QuickAction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mellevia.R;

/**
 * Popup list of ActionItems with an arrow pointing at a spot on the screen. The layout
 * (popup_vertical or popup_horizontal) holds the items in "tracks" inside "scroller", and the
 * arrows "arrow_up" and "arrow_down"; only the arrow on the point's side is shown.
 */
public class QuickAction {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	public static interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public static interface OnDismissListener {
		void onDismiss();
	}

	private PopupWindow mWindow;
	private LayoutInflater mInflater;
	private View mRootView;
	private ViewGroup mTrack;
	private ImageView mArrowUp;
	private ImageView mArrowDown;
	private int mOrientation;
	/**
	 * Next position to hand out; it only counts up, so positions follow the order of addActionItem
	 * calls.
	 */
	private int mChildPos = 0;
	private OnActionItemClickListener mItemClickListener = null;
	private OnDismissListener mDismissListener = null;

	public QuickAction(Context context, int orientation) {
		mOrientation = orientation;
		mInflater = LayoutInflater.from(context);
		mRootView = mInflater.inflate(orientation == VERTICAL ? R.layout.popup_vertical : R.layout.popup_horizontal, null);
		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);
		mArrowUp = (ImageView) mRootView.findViewById(R.id.arrow_up);
		mArrowDown = (ImageView) mRootView.findViewById(R.id.arrow_down);

		// focusable: BACK and a touch outside close the popup
		mWindow = new PopupWindow(mRootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOutsideTouchable(true);
		// Forwards every close of the window to whichever listener is set at that moment; with
		// none set, the close is silent.
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mDismissListener != null) {
					mDismissListener.onDismiss();
				}
			}
		});
	}

	public void addActionItem(final ActionItem action) {
		View container = mInflater.inflate(mOrientation == VERTICAL ? R.layout.action_item_vertical : R.layout.action_item_horizontal, mTrack, false);
		ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
		TextView text = (TextView) container.findViewById(R.id.tv_title);
		if (action.getIcon() != null) {
			img.setImageDrawable(action.getIcon());
		} else {
			img.setVisibility(View.GONE);
		}
		if (action.getTitle() != null) {
			text.setText(action.getTitle());
		} else {
			text.setVisibility(View.GONE);
		}

		// Captured per item: with items A then B, A reports pos 0 and B reports pos 1 in
		// onItemClick.
		final int pos = mChildPos++;
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, action.getActionId());
				}
				// The listener runs first, so it still sees the popup open; a sticky item skips
				// the dismiss.
				if (!action.isSticky()) {
					dismiss();
				}
			}
		});
		container.setFocusable(true);
		container.setClickable(true);
		mTrack.addView(container);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		mDismissListener = listener;
	}

	/**
	 * Does nothing (and calls no OnDismissListener) when the popup is not showing.
	 */
	public void dismiss() {
		mWindow.dismiss();
	}

	/**
	 * Shows the popup at a spot of the screen, all values in screen pixels: the spot x, y with its
	 * width and height (0 for a point), and the visible area of the anchor view: left, top, right
	 * and its height (DrawView passes its screen offset, offset + width, and its height). The popup
	 * opens below the spot with the up arrow when it fits there, else above it with the down arrow;
	 * on the side with more room, cut to that room when neither side is big enough.
	 */
	public void show(int x, int y, int width, int height, int left, int top, int right, int areaHeight, View anchor) {
		// The root is measured with no limits to learn its natural size before it is shown;
		// showArrow later reads the arrows' measured widths from this same pass.
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		mRootView.measure(unspecified, unspecified);
		int rootWidth = mRootView.getMeasuredWidth();
		int rootHeight = mRootView.getMeasuredHeight();

		int centerX = x + width / 2;
		// Centres the popup on the spot, then keeps it within left..right; e.g. rootWidth 200,
		// centerX 50, left 0 and right 480 give min(-50, 280) = -50, raised to xPos 0. The left
		// bound is applied last, so a popup wider than the area starts at left.
		int xPos = Math.max(left, Math.min(centerX - rootWidth / 2, right - rootWidth));

		int spaceAbove = y - top;
		int spaceBelow = top + areaHeight - (y + height);
		// Below wins whenever the popup fits there; above is used only when it does not fit below
		// and above has strictly more room. E.g. y 700, height 0, top 0, areaHeight 800 and
		// rootHeight 300 give 700 above and 100 below, so the popup opens above at yPos 400.
		boolean onTop = rootHeight > spaceBelow && spaceAbove > spaceBelow;
		int space = onTop ? spaceAbove : spaceBelow;
		// A popup taller than the chosen side gets exactly that side's space. Above, yPos then
		// becomes y - spaceAbove = top; below, it ends at the area's bottom.
		mWindow.setHeight(rootHeight > space ? space : ViewGroup.LayoutParams.WRAP_CONTENT);
		int yPos = onTop ? y - Math.min(rootHeight, spaceAbove) : y + height;

		// A popup above points down at the spot and one below points up; the arrow sits at the
		// spot's centre measured from the popup's left edge, 50 in the example above.
		showArrow(onTop ? mArrowDown : mArrowUp, onTop ? mArrowUp : mArrowDown, centerX - xPos);
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	/** Shows one arrow with its middle at arrowX inside the popup and hides the other. */
	private void showArrow(ImageView arrow, ImageView hideArrow, int arrowX) {
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
		// Half the arrow's measured width is taken off so its middle, not its left edge, lands on
		// arrowX; e.g. arrowX 50 with a 20 px arrow gives a margin of 40.
		param.leftMargin = arrowX - arrow.getMeasuredWidth() / 2;
		arrow.setLayoutParams(param);
		arrow.setVisibility(View.VISIBLE);
		hideArrow.setVisibility(View.INVISIBLE);
	}
}
