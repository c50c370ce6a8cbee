/*
 * Geographic rectangle given by a minimum and a maximum point, tagged with a tile map layer index
 * that defaults to -1.
 */
package com.mellevia.structures;

import java.io.Serializable;

public class RectCoord implements Serializable{
	private static final long serialVersionUID = -5094388912069906455L;

	public POINT2R		m_ptMin;
	public POINT2R		m_ptMax;
	public int			m_tileMapLayer;
	
	
	public RectCoord() {
		super();
		this.m_ptMin = new POINT2R();
		this.m_ptMax = new POINT2R();
		this.m_tileMapLayer = -1;
	}
	
	/**
	 * Builds new points from the arguments' lat and lon only, so the arguments aren't kept; a null
	 * point throws NullPointerException.
	 */
	public RectCoord(POINT2R  ptMin, POINT2R ptMax, int tileMapLayer) {
		super();
		this.m_ptMin = new POINT2R(ptMin.lat, ptMin.lon);
		this.m_ptMax = new POINT2R(ptMax.lat, ptMax.lon);
		this.m_tileMapLayer = tileMapLayer;
	}
	
	/**
	 * Null input is ignored.
	 */
	public void set( RectCoord data) {
		if (data != null) {
			this.m_ptMin.set(data.m_ptMin);
			this.m_ptMax.set(data.m_ptMax);
			this.m_tileMapLayer = data.m_tileMapLayer;
		}
	}
}
