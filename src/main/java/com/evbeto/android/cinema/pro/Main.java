/*
 * Overrides getApplicationKey so the inherited cinema Main receives this build's fixed license key
 * string.
 */
package com.evbeto.android.cinema.pro;

public class Main extends com.evbeto.android.cinema.Main {
	private static final String APPLICATION_KEY = "YOUR_LICENSE_PUBLIC_KEY";
	
	@Override
	protected String getApplicationKey() {
		return APPLICATION_KEY;
	}

}
