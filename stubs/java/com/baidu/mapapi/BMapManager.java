// Stand-in for the Baidu map SDK's BMapManager: the engine the app starts before showing a map. The
// stand-in map draws locally, so init only keeps the key and listener; an empty key is refused with
// permission error 300, as the app's listener expects.
package com.baidu.mapapi;

import android.content.Context;
import android.text.TextUtils;

public class BMapManager {

	private final Context context;
	private String key;
	private MKGeneralListener listener;

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(String key, MKGeneralListener listener) {
		this.key = key;
		this.listener = listener;
		if (TextUtils.isEmpty(key)) {
			if (listener != null) listener.onGetPermissionState(300);
			return false;
		}
		// Any non-empty key passes here; the real SDK checks keys online.
		return true;
	}
}
