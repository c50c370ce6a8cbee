/*
 * A parsed GPX waypoint: a POINT2R position plus a name and a description, both set only within
 * this package, and an id derived from the name.
 */
package com.mellevia.gpx_kml;

import com.mellevia.structures.POINT2R;

public final class WayPoint extends POINT2R {

	private static final long serialVersionUID = 5041029555866520360L;
	private String mName;
	private String mDescription;

	void setName(String name) {
		this.mName = name;
	}

	public String getName() {
		return mName;
	}

	/**
	 * A name of 12 characters yields its first 9. When the description is empty, the full name is
	 * stored as the description at the same time.
	 */
	public String getId(){
		String id = mName;
		if(mName.length() > 9){
			if((mDescription == null) || mDescription.isEmpty()){
				mDescription = mName;
			}
			id = mName.substring(0, 9);
		}
		return id;
	}

	void setDescription(String description) {
		this.mDescription = description;
	}


	public String getDescription() {
		return mDescription;
	}

}
