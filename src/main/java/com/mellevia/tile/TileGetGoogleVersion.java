/*
 * Fetches a fixed map page on a background task and stores the digits after the last version
 * marker in the shared static FromInternet.m_iGooglePhotoVersion. Any fetch failure leaves the
 * stored value unchanged.
 */
package com.mellevia.tile;

import android.os.AsyncTask;

import com.mellevia.utils.UrlSrcGrabber;

public class TileGetGoogleVersion {

	public void getGoogleVersion(){
		// Returns at once; the result only appears later in the static field.
		new getVersion().execute();
	}
	
	private class getVersion extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			String srcGoogle = "";
			String htmlPageUrl= "http://maps.google.com/maps?ll=55.752087,37.541397&z=12&t=k&ie=UTF8&om=1";
	    try {
    		UrlSrcGrabber mGrabber = new UrlSrcGrabber();
    		String src = mGrabber.grabSource(htmlPageUrl);
    		srcGoogle = src;
	    } catch (Exception e) {
	    }
	    if(!srcGoogle.isEmpty()){
	    	// номер версии спутниковых тайлов идёт после этой строки
	    	String tmpGoogle = "google.com/kh/v=";
	    	if(srcGoogle.contains(tmpGoogle)){
	    		// start points just past the last occurrence of the marker, and end advances over
	    		// digits, so "v=123&" yields 123.
	    		int start = srcGoogle.lastIndexOf(tmpGoogle) + tmpGoogle.length();
	    		int end = start; 
	    		while(Character.isDigit(srcGoogle.charAt(end))){
	    			end++;
	    		}
	    		if(end>start){
	    			String sGooglePhotoVersion = srcGoogle.substring(start, end).toString();
	    			if(sGooglePhotoVersion.length()>0){
		    			int iGooglePhotoVersion = Integer.parseInt(sGooglePhotoVersion);
		    			if(FromInternet.m_iGooglePhotoVersion != iGooglePhotoVersion){
		    				FromInternet.m_iGooglePhotoVersion = iGooglePhotoVersion;
		    			}
	    			}
	    		}
	    	}
	    }
			return null;
		}
		
	}
	
}
