/*
 * Holds two char status codes, photo and route; set copies both from another instance and returns
 * false, changing nothing, when given null.
 */
package com.mellevia.tile;

import java.io.Serializable;

public class PhotoCodeFile implements Serializable {
	private static final long serialVersionUID = 8877870021012779079L;
	
	char          iPhotoStatus;
    char          iRouteStatus;
    
	public boolean set(PhotoCodeFile data){
		boolean res = false;
		if (data!=null) {
			this.iPhotoStatus = data.iPhotoStatus;
			this.iRouteStatus = data.iRouteStatus;
			res = true;
		}
		return res;
	}
};
