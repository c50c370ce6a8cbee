/*
 * Carries one pending tile download: the file name and URL it targets, a grid position and
 * ready/loading flags, where init marks it ready and clear resets it to empty.
 */
package com.mellevia.tile;

import java.io.Serializable;

public class LoadTileData implements Serializable {
	private static final long serialVersionUID = -6349833258423342538L;
	public boolean ready;
	public boolean loading;
	String fileName;
	String fileUrl;
	public int iX;
	public int iY;
	
	public LoadTileData(){
		clear();
	};
	
	public void clear(){
		ready = false;
		loading = false;
		iY = 0;
		iX = 0;
		fileUrl="";
		fileName="";
	}
	
	public void init(int iX0, int iY0, String sName0, String sUrl0){
		ready = true;
		loading = false;
		iX = iX0;
		iY = iY0;
		fileUrl = sUrl0;
		fileName = sName0;
	}


	/**
	 * With a null argument nothing is copied, so the flags stay false and both strings stay null
	 * rather than the empty strings that clear() sets.
	 */
	public LoadTileData(LoadTileData data){
		if (data!=null) {
			this.ready = data.ready;
			this.loading = data.loading;
			this.iX = data.iX;
			this.iY = data.iY;
			this.fileUrl = data.fileUrl;
			this.fileName = data.fileName;
		}
	}
	
	public void set(LoadTileData data){
		if (data!=null) {
			this.ready = data.ready;
			this.loading = data.loading;
			this.iX = data.iX;
			this.iY = data.iY;
			this.fileUrl = data.fileUrl;
			this.fileName = data.fileName;
		}
	}
	
};
