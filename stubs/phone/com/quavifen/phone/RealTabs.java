package com.quavifen.phone;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric 自带的 TabHost、TabActivity、ActivityGroup 影子只记下标签而不真正启动标签页里的界面；
 * 换成这些空影子后走真的 Android 代码，主界面的六个标签页就像在手机上一样启动（robolectric.properties 里登记）。
 */
public class RealTabs {
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	/** 标签页的界面由 ActivityThread.startActivityNow 启动，它问的系统上下文在 Robolectric 里没有 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class Sandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Always returns false, so every intent is treated as an ordinary activity; the
			// Android method returns true for intents that start an SDK sandbox activity.
			return false;
		}
	}
}
