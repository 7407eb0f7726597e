// Stand-in for the com.pullcrash crash reporter: initCH installs it as the default uncaught-exception
// handler; a crash is written to the log and then handed on to the handler that was there before.
package com.pullcrash;

import android.content.Context;
import android.util.Log;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private Thread.UncaughtExceptionHandler previous;
	private Context context;

	public void initCH(Context context) {
		this.context = context;
		previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "程序崩溃 " + context.getPackageName() + " 线程 " + thread.getName(), ex);
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
