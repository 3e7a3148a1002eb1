/*
 * Fixed app-wide values: the server base address, a version label, two code strings, an extension
 * string and a notification id.
 */
package com.ul.truckman.global;

public class AppConstants {
	public static final String HOST = "http://server.example:82";


	public static final String VERSION_NAME = "server";
	public static final String CODE = "01";
	public static final String TESTCODE = "02";
    public static final String EXTENSION = "0";	
    public static final int NOTIFICATION_ID = 3001;

}
