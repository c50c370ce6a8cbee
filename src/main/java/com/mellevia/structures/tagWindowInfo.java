/*
 * Five-field record of index, title, icon, use flag and button values, with a default constructor
 * giving zeros and false, a full constructor, and set() copying every field from another instance.
 */
package com.mellevia.structures;

public class tagWindowInfo {
	public tagWindowInfo() {
		super();
		this.iIndex = 0;
		this.iTitle = 0;
		this.iIcon = 0;
		this.bUse = false;
		this.iButton = 0;
	}

	public tagWindowInfo(final int iIndex, final int iTitle, final int iIcon, final boolean bUse, final int iButton) {
		super();
		this.iIndex = iIndex;
		this.iTitle = iTitle;
		this.iIcon = iIcon;
		this.bUse = bUse;
		this.iButton = iButton;
	}
    public int iIndex;
    public int iTitle;
    public int iIcon;
    public boolean bUse;
    public int iButton;
    
    /**
     * A null data throws NullPointerException.
     */
    public void set( tagWindowInfo data) {
    	
    	this.iIndex = data.iIndex;
    	this.iTitle = data.iTitle;
    	this.iIcon = data.iIcon;
    	this.bUse = data.bUse;
    	this.iButton = data.iButton;
    	
    }
    
};
