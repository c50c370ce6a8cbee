/*
 * Holds the per-layer bitmap figures (tile count, bitmap size, pixel origin, pixels per longitude
 * degree and radian) that TileDownload hands to TileTools to turn geographic points into tile
 * numbers.
 */
package com.mellevia.tile;

import java.io.Serializable;

public class PhotoBmpParam implements Serializable {
	private static final long serialVersionUID = 432076535711323611L;
	long NumTiles =            0; // число тайлов
    long BitmapSize =          0; // размер изображения
    long BitmapOrigo =         0; // начало координат в пикселях
    double PixelsPerLonDegree = 0;
    double PixelsPerLonRadian = 0;

	/**
	 * On null this object is left unchanged and false is returned.
	 */
	public boolean set(PhotoBmpParam data){
		boolean res = false;
		if (data!=null) {
			this.NumTiles = data.NumTiles;
			this.BitmapSize = data.BitmapSize;
			this.BitmapOrigo = data.BitmapOrigo;
			this.PixelsPerLonDegree = data.PixelsPerLonDegree;
			this.PixelsPerLonRadian = data.PixelsPerLonRadian;
			res = true;
		}
		return res;
	}
};
