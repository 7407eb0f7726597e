/*
 * Shows a screen of four share entries whose link is either handed in by the caller or fetched
 * from the server. The `type` extra chooses the layout. It is also passed on to each
 * `ShareDialog`, with the link and the image, name, more and mobile extras. For shop or goods
 * screens, a usable `url` extra is used directly. Invite screens, and any screen without a usable
 * link, run `UrlTask`, which sets `url` when the server answers.
 */
package com.quavifen.contentPages;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.quavifen.bean.InviterBean;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.widget.ShareDialog;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;

public class InviterActivity extends Activity implements View.OnClickListener {

	private String url;
	private int type;

	public static final int TYPE_INVITE = 1;
	public static final int TYPE_SHOP = 2;
	public static final int TYPE_GOODS = 3;

	public static final String PARAM_TYPE = "type";
	public static final String PARAM_URL = "url";
	public static final String PARAM_IMG = "img";
	public static final String PARAM_MOBILE = "mobile";
	public static final String PARAM_NAME = "name";
	public static final String PARAM_MORE = "more";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing type extra falls back to TYPE_INVITE.
		type = getIntent().getIntExtra(PARAM_TYPE, TYPE_INVITE);
		if(type == TYPE_INVITE)
			setContentView(R.layout.friend_inviter);
		else
			setContentView(R.layout.shop_or_goods_inviter);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.list01).setOnClickListener(this);
		findViewById(R.id.list02).setOnClickListener(this);
		findViewById(R.id.list03).setOnClickListener(this);
		findViewById(R.id.list04).setOnClickListener(this);

		String get_url = getIntent().getStringExtra(PARAM_URL);
		// Invite screens always fetch. Shop and goods screens fetch only when the extra is null,
		// empty or the literal text "null"; for example, type 2 with "null" runs `UrlTask`.
		if(type != TYPE_INVITE && get_url != null && (!get_url.equals("")) && (!get_url.equals("null")))
			url = get_url;
		else
			new UrlTask().execute();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.list01:
		case R.id.list02:
		case R.id.list03:
		case R.id.list04:
			// The clicked view id tells the dialog which of the four entries was chosen. `url` is
			// whatever value onCreate or onPostExecute last stored.
			new ShareDialog(this, v.getId(), type, url, getIntent().getStringExtra(PARAM_IMG), getIntent().getStringExtra(PARAM_NAME), getIntent().getStringExtra(PARAM_MORE), getIntent().getStringExtra(PARAM_MOBILE)).show();
			break;
		default:
			break;
		}

	}

	private class UrlTask extends AsyncTask<Object, Integer, InviterBean> {
		private LoadingDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new LoadingDialog(InviterActivity.this);
			dialog.show();
		}

		@Override
		protected InviterBean doInBackground(Object... params) {
			// Runs off the main thread and builds the request from the uid of `getUser_2()` on the
			// shared App instance.
			return Parse.pInviter(HttpTookit.doGet(UrlAddr.invite(App.getInstance().getUser_2().uid), true));
		}

		@Override
		protected void onPostExecute(InviterBean result) {
			// A null result leaves `url` unchanged and only shows the error toast. The loading
			// dialog is cancelled in both cases.
			if (result == null)
				Toast.makeText(InviterActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
			else
				url = result.url;
			dialog.cancel();
		}

	}

}
