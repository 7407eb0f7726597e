/*
 * Shows an update notice and, when isUpdate is set, downloads an APK over HTTP into one fixed file
 * on external storage and hands it to the system installer. The main button starts
 * mdownApkRunnable on a new thread. The thread writes the file in 1 KB chunks, stores a percentage
 * in progress, and posts DOWN_UPDATE, DOWN_OVER or DOWN_ERROR to mHandler. mHandler then moves the
 * bar, or closes the dialog and launches the install, or shows an error toast. The cancel and
 * close buttons reach the running thread only through interceptFlag.
 */
package com.quavifen.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateDialog extends Dialog implements android.view.View.OnClickListener {
	private Button btn;
	private Button cancel;
	private TextView content;
	/**
	 * True makes the main button download the update; false makes it just close the dialog.
	 */
	private boolean isUpdate;
	private String contentText;
	private String apkUrl;
	private static String savePath = Environment.getExternalStorageDirectory()+"/Quavifen/update/";
	/**
	 * Every download overwrites this same file, which installApk later opens.
	 */
	private static final String saveFileName = savePath +"UpdateDemoRelease.apk"; //APK 保存路径
	private ProgressBar mProgress;// 更新进度条

	private static final int DOWN_UPDATE = 1;// 更新进度
	private static final int DOWN_OVER = 2; // 安装文件
	private static final int DOWN_ERROR = 3; // 下载失败
	/**
	 * Written by the download thread and read by mHandler whenever DOWN_UPDATE arrives.
	 */
	private int progress;//表示文件下载的进度
	private Thread downLoadThread; // 下载线程
	/**
	 * volatile so the loop sees a cancel made on the main thread; it is checked once per chunk.
	 */
	private volatile boolean interceptFlag = false;// 用户取消下载
	private Context context;
	public UpdateDialog(Context context,boolean isUpdate,String contentText,String url){
		super(context, R.style.popupDialog);
		this.context=context;
		this.isUpdate=isUpdate;
		this.contentText=contentText;
		this.apkUrl=url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_dialog);;
		content=(TextView) findViewById(R.id.content);
		content.setText(contentText);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		mProgress.setVisibility(View.GONE);
		findViewById(R.id.close).setOnClickListener(this);
		btn=(Button) findViewById(R.id.btn);
		cancel=(Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		btn.setOnClickListener(this);
		if(isUpdate){
			btn.setText(App.getInstance().getResources().getString(R.string.update));
		}else{
			btn.setText(App.getInstance().getResources().getString(R.string.ok));
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cancel:
			cancel();
			// After a cancel, the loop ends after its current chunk without posting DOWN_OVER, so
			// nothing is installed.
			interceptFlag=true;
			break;
		case R.id.close:
			cancel();
			interceptFlag=true;
			break;
		case R.id.btn:
			if(isUpdate){
				// Both buttons are hidden so a second download cannot start; after this the dialog
				// closes only through the close view or mHandler.
				mProgress.setVisibility(View.VISIBLE);
				content.setText(App.getInstance().getResources().getString(R.string.updating));
				content.setVisibility(View.VISIBLE);
				cancel.setVisibility(View.GONE);
				btn.setVisibility(View.GONE);
				downloadApk();
			}else{
				cancel();
			}
			break;
		}	
	}

	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			HttpURLConnection network = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				// 获取远程文件的地址
				URL url = new URL(apkUrl);
				// 打开网络链接
				network = (HttpURLConnection) url
						.openConnection();
				// 建立连接
				network.connect();
				int numread;
				// 获得文件大小
				int length = network.getContentLength();
				is = network.getInputStream();

				// 判断文件目录是否存在
				File file = new File(savePath);
				// mkdirs creates the whole update directory chain when it is missing.
				if (!file.exists()) {
					file.mkdirs();
				}
				File apkFile = new File(saveFileName);
				fos = new FileOutputStream(apkFile);
				int count = 0;
				byte buf[] = new byte[1024];
				// Progress is computed before the end check. For example, with a Content-Length of
				// 4096, progress is 50 after 2048 bytes. A read of 0 or -1 posts DOWN_OVER and
				// ends the loop.
				do {
					numread = is.read(buf);
					count += numread;
					//表示文件下载的进度
					progress = (int) (((float) count / length) * 100);
					// 更新进度
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					// 判断文件是否下载完毕
					if (numread <= 0) {
						// 通知安装
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					// Reached only for a positive count, so exactly the bytes just read are
					// written.
					fos.write(buf, 0, numread);
				} while (!interceptFlag);// 点击取消就停止下载
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// Both failure kinds post DOWN_ERROR, which closes the dialog and shows a toast.
				mHandler.sendEmptyMessage(DOWN_ERROR);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_ERROR);
			} finally {
				// 下载出错时也关掉文件、输入流和连接
				try {
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
				}
				if (network != null) {
					network.disconnect();
				}
			}
		}
	};

	// 由Runnable来调用更新组件
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				// The dialog is closed before the installer activity is started.
				cancel();
				installApk();
				break;
			case DOWN_ERROR:
				cancel();
				Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	// 下载方法
	private void downloadApk() {
		// 启动新线程下载软件
		downLoadThread = new Thread(mdownApkRunnable);
		// One new thread per click. mHandler runs on the thread that created the dialog, so the
		// view updates happen there.
		downLoadThread.start();
	}

	// 下载到本地后执行安装
	private void installApk() {
		File apkfile = new File(saveFileName);
		// Returns without a message if the file is missing.
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		context.startActivity(i);
	}
}
