/*
 * Builds the settings tab, where rows open the article list, about and advice pages, open the city
 * picker, toggle a voice flag, clear the cache or check for an update. Slow work runs on short
 * worker threads. These post numbered handler runnables through the shared Handler, so every UI
 * change runs on the fragment's thread. The fields cache, bean and dialog carry results from a
 * worker to the runnables it posts.
 */
package com.quavifen.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quavifen.bean.CityBean;
import com.quavifen.bean.UpdateBean;
import com.quavifen.contentPages.AboutFragment;
import com.quavifen.contentPages.AdviceFragment;
import com.quavifen.contentPages.ArticleListFragment;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.widget.UpdateDialog;
import com.quavifen.widget.WidgetClass;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.CityActivity;
import com.quavifen.ytsl.R;

public class BottomPage6 extends Fragment implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	private SharedPreferences sp=null;
	/**
	 * Created when the fragment is constructed, so posted runnables run on that thread's looper
	 * and not on the worker's.
	 */
	private Handler handler=new Handler();
	private LoadingDialog dialog;
	private String cache;//清理
	private UpdateBean bean;//升级
	/**
	 * Inflated once and reused on later onCreateView calls, so listeners and the stored voice
	 * state are set up only the first time.
	 */
	private View view;
	private CityBean _city;
	private CheckBox voice;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.bottom6, null);

			_city=App.getInstance().getCity();
			// With no stored city, CityActivity replaces this activity and clears the activities
			// above it. initView still runs on the view that is returned.
			if(_city==null){
				Intent intent=new Intent(getActivity(), CityActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				getActivity().finish();
			}
			initView();
		}else {//缓存的view需要判断是否已经被加过parent，
			//如果有parent需要从parent删除，要不然会发生这个view已经存在的异常
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				// Removes every child of the old parent, not only this view, and requests no
				// layout pass.
				parent.removeAllViewsInLayout();
			}
		}
		return view;
	}
	private void initView(){			
		view.findViewById(R.id.more01).setOnClickListener(this);
		view.findViewById(R.id.more02).setOnClickListener(this);
		view.findViewById(R.id.more03).setOnClickListener(this);
		view.findViewById(R.id.more04).setOnClickListener(this);
		view.findViewById(R.id.more05).setOnClickListener(this);
		view.findViewById(R.id.more06).setOnClickListener(this);
		view.findViewById(R.id.more07).setOnClickListener(this);
	
		sp=getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		voice=(CheckBox) view.findViewById(R.id.voice);
		voice.setOnCheckedChangeListener(this);
		// Reads the voice flag from the private "setting" preferences, defaulting to false. The
		// checked-change callback this may fire is empty, so nothing is written back.
		voice.setChecked(sp.getBoolean("voice", false));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more01:
			App.getInstance().replaceFragement(this, new ArticleListFragment(), "more01", null);
			break;
		case R.id.more02:
			Intent intent = new Intent(getActivity(), CityActivity.class);
			intent.putExtra("id", _city.cityid);
			intent.putExtra("city", _city.name);
			startActivity(intent);
			break;
		case R.id.more03:
			App.getInstance().replaceFragement(this, new AboutFragment(), "more03", null);
			break;
		case R.id.more04:
			App.getInstance().replaceFragement(this, new AdviceFragment(), "more04", null);
			break;
		case R.id.more05:
			// Tapping the row both toggles the box and commits the new state at once on the UI
			// thread.
			voice.setChecked(!voice.isChecked());
			sp.edit().putBoolean("voice", voice.isChecked()).commit();
			break;
		case R.id.more06:
			//清理
			new clearThread().start();
			break;
		case R.id.more07:
			//检查更新
			new updateThread().start();
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		//计算缓存
		new CalculateCacheThread().start();
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}		
	/**计算缓存*/
	private class CalculateCacheThread extends Thread{
		@Override
		public void run() {
			cache=WidgetClass.getCacheFileSize(getActivity());
			// A null size posts nothing, so the label keeps its previous text.
			if(cache!=null){
				handler.post(new handler(5));
			}
		}
	}
	/**清理线程*/
	private class clearThread extends Thread{
		@Override
		public void run() {
			// Code 0 must be posted first because it creates the dialog that code 1 cancels. Both
			// run in post order on the same looper.
			handler.post(new handler(0));
			WidgetClass.clearCache(getActivity());
			handler.post(new handler(1));
		}
	}
	/**检查更新线程*/
	private class updateThread extends Thread{
		@Override
		public void run() {
			handler.post(new handler(0));
			String path=UrlAddr.version(App.getInstance().getLocalVersion());
			bean=Parse.pUpdate(HttpTookit.doGet(path, true));
			if(bean==null){
				handler.post(new handler(2));
			}else {
				// Only a strictly higher server version counts. Server 6 against local 5 posts 3,
				// and server 5 against local 5 posts 4.
				if(bean.version>App.getInstance().getLocalVersion()){
					handler.post(new handler(3));
				}else {
					handler.post(new handler(4));
				}
			}
		}
	}
	/**
	 * The value of what selects the UI step: 0 loading, 1 cleared, 2 check failed, 3 newer
	 * version, 4 already current, 5 show cache size.
	 */
	private class handler implements Runnable{
		private UpdateDialog updateDialog;
		private int what;
		private handler(int what) {
			this.what=what;
		}
		@Override
		public void run() {
			switch (what) {
			case 0:
				dialog = new LoadingDialog(getActivity());
				dialog.show();
				break;
			case 1:
				dialog.cancel();
				// cache still holds the size measured before clearing. The recount that follows
				// refreshes the label through code 5.
				Toast.makeText(getActivity(), cache,Toast.LENGTH_SHORT).show();
				//再次查询缓存
				new CalculateCacheThread().start();
				break;
			case 2:
				dialog.cancel();
				Toast.makeText(getActivity(), getResources().getString(R.string.bp6_1),Toast.LENGTH_SHORT).show();
				break;
			case 3:
				dialog.cancel();
				updateDialog=new UpdateDialog(getActivity(), true,bean.bewrite, bean.url);
				updateDialog.show();
				break;
			case 4:
				dialog.cancel();
				// Unlike code 3, this passes false and the bp6_2 text instead of the server's
				// bewrite text.
				updateDialog=new UpdateDialog(getActivity(), false, getResources().getString(R.string.bp6_2), bean.url);
				updateDialog.show();
				break;
			case 5:
				((TextView) view.findViewById(R.id.textcache)).setText(cache);
				break;
			}
		}
	}
}
