// Stand-in for ShareSDK's Platform: one social network the app can share to. There is no network here:
// share() keeps the ShareParams in SHARED (in order, for a test to read) and reports completion to the
// PlatformActionListener with the platform name and the shared text.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Platform {

	/** 分享动作 */
	public static final int ACTION_SHARE = 9;

	/** 已分享的内容（供测试读取） */
	public static final List<ShareParams> SHARED = Collections.synchronizedList(new ArrayList<ShareParams>());

	private final Context context;
	private final String name;
	private PlatformActionListener listener;

	Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Reports success at once on the caller's thread and never calls onError or onCancel. ShareSDK
	 * shares over the network and calls back afterwards.
	 */
	public void share(ShareParams params) {
		SHARED.add(params);
		if (listener != null) {
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("platform", name);
			res.put("text", params.text);
			listener.onComplete(this, ACTION_SHARE, res);
		}
	}

	/** 分享的内容：文字和本地图片路径 */
	public static class ShareParams {
		public String text;
		public String imagePath;
	}
}
