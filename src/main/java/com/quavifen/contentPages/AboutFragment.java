/*
 * Fragment for the about screen. It shows the version label string followed by the version name
 * from App. Tapping back hands off to the host activity's back handling.
 */
package com.quavifen.contentPages;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;

/**
 * 关于（更多页打开）：显示应用的版本名。
 */
public class AboutFragment extends Fragment implements View.OnClickListener {
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated with a null parent, so container is not used for its layout
		// params.
		view = inflater.inflate(R.layout.about, null);
		view.findViewById(R.id.back).setOnClickListener(this);
		((TextView) view.findViewById(R.id.version)).setText(getResources().getString(R.string.version) + App.getInstance().getVersionName());
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			getActivity().onBackPressed();
			break;
		}
	}
}
