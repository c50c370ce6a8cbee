/*
 * Holds the id, title and icon that QuickAction shows for one popup entry. They are fixed at
 * construction. Only the sticky flag can change later; it is false by default, so a click closes
 * the popup.
 */
package com.mellevia.ui.QuickAction;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction popup. A sticky item leaves the popup open after a click.
 */
public class ActionItem {
	private int actionId;
	private String title;
	private Drawable icon;
	private boolean sticky = false;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}

	public boolean isSticky() {
		return sticky;
	}
}
