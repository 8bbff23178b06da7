/*
 * Holds two public string constants, a Google project ID and a message key.
 */
package com.norvono.bolo.controller;

public class Config {

	public static final String GOOGLE_PROJECT_ID = "YOUR_GOOGLE_PROJECT_ID";
	public static final String MESSAGE_KEY = "message";
}
