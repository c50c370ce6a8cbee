/*
 * Pixel rectangle on the map, held as an Android Rect, with a tile map layer index that defaults
 * to -1.
 */
package com.mellevia.structures;

import android.graphics.Rect;

import java.io.Serializable;

public class RectMap implements Serializable{
	private static final long serialVersionUID = -632953104194690410L;

	public Rect		m_rect; // map pixel coordinates
	public int			m_tileMapLayer;
	
	
	public RectMap() {
		super();
		this.m_rect = new Rect();
		this.m_tileMapLayer = -1;
	}
	
	/**
	 * Edges go straight into Rect in left, top, right, bottom order without being sorted.
	 */
	public RectMap(int left,  int top, int right, int bottom, int tileMapLayer) {
		super();
		this.m_rect = new Rect(left,  top,  right,  bottom);
		this.m_tileMapLayer = tileMapLayer;
	}
}
