/*
 * Writes debug messages to the Android log, each prefixed with its caller. A String caller is used
 * as given, and any other object contributes its runtime class name.
 */
package com.zenbelio.util;

import android.util.Log;

public class LogOut
{
	private static final boolean DEBUG = true;

	public static final String TAG = "mylog";

	public static void out(Object caller, String msg)
	{
		if (!DEBUG) return;
		String tag = TAG;
		// Messages that begin with "length" go under the tag "mylog_TMP", so they can be filtered
		// apart from other output.
		if(msg.startsWith("length"))
		{
			tag = TAG+"_TMP";
		}
		if (caller instanceof String)
			Log.d(tag, (String)caller + "->" + msg);
		else
		{
			// strip the leading "class " from Class.toString()
			String classPath = caller.getClass().toString();
			classPath = classPath.substring(6); 
			Log.d(tag, classPath + "->" + msg);
		}
	}
	
	public static void out(Object caller,String subTag, String msg)
	{
		if (!DEBUG) return;
		String tag = TAG;
		// The sub-tag is appended to the tag, so subTag "net" logs under "mylog|net".
		if (caller instanceof String)
			Log.d(tag+"|"+subTag, (String)caller + "->" + msg);
		else
		{
			// strip the leading "class " from Class.toString()
			String classPath = caller.getClass().toString();
			classPath = classPath.substring(6); 
			Log.d(tag+"|"+subTag, classPath + "->" + msg);
		}
	}
}
