// Stand-in for ShareSDK's entry class: started once with the app's context, it hands out the Platform
// for a platform name (such as SinaWeibo.NAME).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private static Context appContext;

	public static void initSDK(Context context) {
		appContext = context.getApplicationContext();
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(context, name);
	}
}
