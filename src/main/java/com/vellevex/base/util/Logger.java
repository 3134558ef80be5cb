/*
 * Holds the process-wide log printer and throwable listener, both replaceable through setters. The
 * default printer forwards to android.util.Log, with warn and error gated on debugEnabled, and the
 * default listener ignores throwables.
 */
package com.vellevex.base.util;

import android.util.Log;

import app.log.LogPrinter;
import app.log.ThrowableListener;

public class Logger {

	/**
	 * The default printer reads this on every call, so toggling takes effect immediately; a
	 * printer set through setLogPrinter does not consult it.
	 */
	private static boolean debugEnabled = false;

	private static LogPrinter logPrinter = new LogPrinter() {
		@Override
		public int verbose(String tag, String msg) {
			return Log.v(tag, msg);
		}
		
		@Override
		public int debug(String tag, String msg) {
			return Log.d(tag, msg);
		}

		@Override
		public int info(String tag, String msg) {
			return Log.i(tag, msg);
		}
		
		@Override
		public int warn(String tag, String msg) {
			// Warnings and errors are dropped, returning 0, unless debugging is enabled; verbose,
			// debug and info always log.
			if (debugEnabled) return Log.w(tag, msg);
			return 0;
		}
		
		@Override
		public int error(String tag, String msg, Throwable ex) {
			if (debugEnabled) return Log.e(tag, msg, ex);
			return 0;
		}
	};
	
    private static ThrowableListener exceptionHandler = new ThrowableListener() {
		@Override
		public void onThrowable(Throwable t) {
		}
	};
	
	public static ThrowableListener getExceptionHandler() {
		return exceptionHandler;
	}
	
	public static LogPrinter getLogPrinter() {
		return logPrinter;
	}
	
	public static void setDebugEnabled(boolean enabled) {
		debugEnabled = enabled;
	}
	
	public static void setExceptionHandler(ThrowableListener handler) {
		// A null handler is ignored and the current one is kept.
		if(handler != null) {
			exceptionHandler = handler;
		}
	}

	public static void setLogPrinter(LogPrinter printer) {
		if(printer != null) {
			logPrinter = printer;
		}
	}
}
