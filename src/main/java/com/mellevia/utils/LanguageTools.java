/*
 * Switches the language of an activity's resources and remembers one to return to. For a negative
 * code the constructor records the configuration's current language; otherwise it maps the code to
 * a language. restore reapplies that language through switchTo, which also sets the JVM default
 * locale.
 */
package com.mellevia.utils;

import android.app.Activity;
import android.content.res.Configuration;

import java.util.Locale;

public class LanguageTools {
	
	private Activity parentActivity = null;
	private String languagePrev = "en";


	public LanguageTools(Activity activity, int currentCode) {
		parentActivity = activity;
		if(currentCode < 0)
			languagePrev = parentActivity.getResources().getConfiguration().locale.getLanguage().toLowerCase(Locale.US);
		else
			languagePrev = getCountryCodeString(currentCode);
	}

	public void restore() {
		switchTo(languagePrev);
	}

	public void switchTo(String language) {
	    Configuration config = parentActivity.getBaseContext().getResources().getConfiguration();
	    Locale locale = new Locale(language);
	    Locale.setDefault(locale);
	    config.locale = locale;
	    parentActivity.getBaseContext().getResources().updateConfiguration(config, parentActivity.getBaseContext().getResources().getDisplayMetrics());
	}

	/**
	 * Codes 1 and 4 map to "ru" and "uk", and any other value gives "en".
	 */
	private String getCountryCodeString(int code) {
		String countryCodeName = "en";
		switch(code) {
		case 1:
			countryCodeName = "ru";
			break;
		
		case 4:
			countryCodeName = "uk";
			break;
		
		default:
			countryCodeName = "en";
			break;
		} 
		return countryCodeName;
	}
}
