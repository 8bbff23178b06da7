package com.norvono.bolo.webservice;

public class WebParams {
	public static final String SERVER_URL = "https://www.appserver.example";
	public static final String IMAGE_SERVER_URL = "";
}
