/*
 * A plain serializable holder, so the touch point can travel inside a Bundle; dX and dY can be set
 * but are not read back here.
 */
package com.mellevia.draw_view;

import java.io.Serializable;

/**
 * Long press on a screen item, sent by DrawView in a Bundle ("draw_point_data"): the point x, y in
 * view pixels and its distance dX, dY from where the touch started.
 */
public class DrawViewPointData implements Serializable {
	private static final long serialVersionUID = 1L;

	private int x = 0;
	private int y = 0;
	private int dX = 0;
	private int dY = 0;

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setdX(int dX) {
		this.dX = dX;
	}

	public void setdY(int dY) {
		this.dY = dY;
	}
}
