// Stand-in for JPush's JPushInterface (push service client): there is no push server here, so it keeps
// what the app registers (the alias and tags this device asks to be reached by) for a test to read.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

public class JPushInterface {

	private static final String TAG = "JPush";
	private static boolean debug;
	private static Context context;
	private static String alias;
	private static Set<String> tags;

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	/**
	 * This only keeps the context, whereas JPush's init starts its push service and registers the
	 * device.
	 */
	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
		if (debug) Log.d(TAG, "init " + context.getPackageName());
	}

	/** 设置别名和标签；tags为null时不改标签 */
	public static void setAliasAndTags(Context ctx, String alias, Set<String> tags) {
		JPushInterface.alias = alias;
		if (tags != null) JPushInterface.tags = tags;
		if (debug) Log.d(TAG, "alias=" + alias + " tags=" + tags);
	}

	/** 最近登记的别名（供测试读取） */
	public static String getAlias() {
		return alias;
	}

	/** 最近登记的标签（供测试读取） */
	public static Set<String> getTags() {
		return tags;
	}
}
