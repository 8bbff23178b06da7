/*
 * Constants giving web service base addresses, fixed when the class loads.
 */
package com.norvono.bolo.webservice;

public class WebParams {
	/**
	 * The bolo.server.url system property, if set at class load, replaces the default.
	 */
	public static final String SERVER_URL = System.getProperty("bolo.server.url", "https://www.appserver.example");
	public static final String IMAGE_SERVER_URL = "";
}
