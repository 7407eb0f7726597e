/*
 * Static helpers shared by screens: measuring a view's natural width, a log-in prompt that can
 * open LoginActivity, and reporting and clearing the image cache directory. getCacheFileSize and
 * clearCache both work on the directory from StorageUtils.getCacheDirectory, so the size reported
 * is taken over what clearing empties.
 */
package com.quavifen.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.quavifen.contentPages.LoginActivity;
import com.quavifen.ytsl.R;

import java.io.File;

/**
 * 各页面共用的小工具。
 */
public class WidgetClass {

	/**
	 * 用 UNSPECIFIED 测量，布局之前也能取到控件本来的宽度
	 */
	public static int getWidth(View view) {
		// With both specs UNSPECIFIED, the view reports the width its content needs, unconstrained
		// by any parent.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		return (view.getMeasuredWidth());
	}

	/**
	 * 提示先登录，点确定打开登录页面
	 */
	public static void LoginDialog(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(activity.getResources().getString(R.string.tip))
				.setMessage(activity.getResources().getString(R.string.loginfirt))
				.setPositiveButton(activity.getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The dialog is cancelled before LoginActivity starts, so it is
								// gone when the user comes back.
								dialog.cancel();
								activity.startActivity(new Intent(activity,
										LoginActivity.class));
							}
						})
				.setNegativeButton(activity.getResources().getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						}).create().show();
	}

	/**
	 * 计算缓存大小（图片缓存所在的缓存目录），返回“清除了…缓存”或“当前没有缓存”；出错返回 null
	 */
	public static String getCacheFileSize(Context context) {
		try {
			// The byte count is summed by GetFileSizeUtil over the whole cache directory, and
			// FormetFileSize turns it into the returned text.
			long size = GetFileSizeUtil.getInstance().getFileSize(
					StorageUtils.getCacheDirectory(context));
			return GetFileSizeUtil.getInstance().FormetFileSize(size);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 清除缓存：图片的内存缓存、磁盘缓存，以及缓存目录里的其他文件（目录本身保留）
	 */
	public static void clearCache(Context context) {
		// The loader's in-memory images are cleared as well as its disk cache, so no cached
		// picture stays in memory after the files go.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();
		delete(StorageUtils.getCacheDirectory(context));
	}

	// 删除文件；文件夹只清空，留着给图片缓存继续写入
	private static void delete(File file) {
		// The walk goes depth-first: files are deleted and directories are only emptied, so nested
		// folders remain as empty directories.
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				delete(child);
			}
		} else {
			file.delete();
		}
	}
}
