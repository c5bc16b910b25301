package net.evletia.callconfirm;

import android.util.Log;

/**
 * A wrapper class for Log class 
 * that returns instantly when debug == false.
 * It helps to reduce the size and increase the speed of 
 * released program without deleting all the debug codes.
 * 
 *
 */
public class MyLog {
	/**
	 * While false, every wrapper returns 0 without logging. The lookups also check it to skip
	 * column dumps.
	 */
	public static boolean debug = false;
	
	public static int v(String tag, String msg){
		return (debug)? Log.v(tag, msg) : 0;
	}
	public static int d(String tag, String msg){
		return (debug)? Log.d(tag, msg) : 0;
	}
	public static int e(String tag, String msg){
		return (debug)? Log.e(tag, msg) : 0;
	}
}
