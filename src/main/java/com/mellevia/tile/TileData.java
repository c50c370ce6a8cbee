package com.mellevia.tile;

import java.io.Serializable;

/**
 * Describes a rectangular block of tiles: first tile number, size in tiles and in pixels; saved to
 * and loaded from the tile data file by TileFile.
 */
public class TileData implements Serializable {
	private static final long serialVersionUID = 2559535611554884088L;
	public int iLayer=0;             // номер уровня масштаба
    public int iDataTipe=0;          // тип растра
    public int iTileNameTipe=0;      // тип задания имени тайла
    public int iColumnCount=0;       // число колонок растра в тайлах
    public int iRowCount=0;          // число строк растра в тайлах
    
    public int iZone=0;             // зона для изображения
    public int iNumX=0, iNumY=0;     // номер начального тайла
    /**
     * Set to (count - 1) * 256 by TileDownload, but to count * 256 when TileFile.Load reads a row
     * count.
     */
    public long lRasterXSize=0,      // общая ширина в пикселах
                lRasterYSize=0;      // общая высота в пикселах
		
	/**
	 * Copies every field; returns false and leaves this unchanged when data is null.
	 */
	public boolean set(TileData data){
		boolean res = false;
		if (data!=null) {
			this.iLayer = data.iLayer;
			this.iDataTipe = data.iDataTipe;
			this.iTileNameTipe = data.iTileNameTipe;
			this.iColumnCount = data.iColumnCount;
			this.iRowCount = data.iRowCount;
			this.iZone = data.iZone;
			this.iNumX = data.iNumX;
			this.iNumY = data.iNumY;
			this.lRasterXSize = data.lRasterXSize;
			this.lRasterYSize = data.lRasterYSize;
			res = true;
		}
		return res;
	}
	 
};
