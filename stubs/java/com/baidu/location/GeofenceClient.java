// Stand-in for the Baidu location SDK's GeofenceClient: the app only creates one and sets no fences,
// so it holds the context and nothing more.
package com.baidu.location;

import android.content.Context;

public class GeofenceClient {

	private final Context context;

	public GeofenceClient(Context context) {
		this.context = context;
	}
}
