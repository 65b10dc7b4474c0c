/*
 * Routes log output through two switches in CommonGlobal: logEnabled gates print and log at the
 * level held in logLevel, and errorLogEnabled separately gates logErrorIfDebug.
 */
package com.wellevel.mpost.common.util;

import android.util.Log;

import com.wellevel.mpost.common.CommonGlobal;

public class Logger {
	/**
	 * Public and mutable: setting Log.ASSERT, or any value outside VERBOSE to ERROR, silences
	 * print and log even while logging is enabled.
	 */
	public static int logLevel = Log.DEBUG;
	
	/**
	 * 0 matches no Log level case below, so print and log produce output only when the flag passed
	 * is true, at logLevel.
	 */
	public static int resolveLevel(boolean enabled) {
		return enabled ? logLevel:0;
	}

	public static void print(String tag) {
		int level = resolveLevel(CommonGlobal.logEnabled) ;
		switch(level) {				
			// print writes to standard output, not Logcat, and every matching level prints the
			// same line.
			case Log.DEBUG 	: System.out.println(tag) ;break ;
			case Log.VERBOSE : System.out.println(tag) ;break ;
			case Log.INFO 	: System.out.println(tag) ;break ;
			case Log.WARN 	: System.out.println(tag) ;break ;
			case Log.ERROR 	: System.out.println(tag) ;break;
                case Log.ASSERT: break;

		} 
					
	}

	public static void log(String msg, String name) {
		int level = resolveLevel(CommonGlobal.logEnabled) ;
		
			switch(level) {				
			case Log.DEBUG 	: Log.d(msg, name);break ;
			case Log.VERBOSE : Log.v(msg, name);break ;
			case Log.INFO 	: Log.i(msg, name);break ;
			case Log.WARN 	: Log.w(msg, name);break ;
			case Log.ERROR 	: Log.e(msg, name);break;
                case Log.ASSERT: break ;
			} 
					
	}
	
	//디버그 모드시 에러로그 찍힘
	public static void logErrorIfDebug(String tag, String errorMsg) {
		if(CommonGlobal.errorLogEnabled) Log.e(tag, errorMsg);
	}
}
