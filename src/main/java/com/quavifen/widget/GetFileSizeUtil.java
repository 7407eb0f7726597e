/*
 * Measures sizes of files and directory trees on disk by recursion, counts non-directory entries
 * in a tree, and turns a byte count into display text built from resource strings.
 */
package com.quavifen.widget;

import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;

import java.io.File;
import java.text.DecimalFormat;

public class GetFileSizeUtil {

	private static GetFileSizeUtil instance;

	/**
	 * Creates the single shared instance on first call and returns it afterwards.
	 */
	public static GetFileSizeUtil getInstance() {
		if (instance == null) {
			instance = new GetFileSizeUtil();
		}
		return instance;
	}

	// 取得文件大小
	public long getFileSizes(File f) throws Exception {
		// A missing file yields 0 after a console message rather than an error.
		long s = 0;
		if (f.exists()) {
			s = f.length();
		} else {
			System.out.println("文件不存在");
		}
		return s;
	}

	// 取得文件夹大小
	public long getAllFileSizes(File f) throws Exception {
		long size = 0;
		// A missing path gives 0, a plain file gives its own length, and a directory adds up files
		// and recursed subdirectories.
		if (f.exists()) {
			if (f.isDirectory()) {
				File[] files = f.listFiles();
				for (File fe : files) {
					if (fe.isFile()) {
						size = size + getFileSizes(fe);
					} else {
						size = size + getAllFileSizes(fe);
					}
				}
			} else {
				size = size + getFileSizes(f);
			}
		}
		return size;
	}

	/**
	 * 取得文件夹大小
	 */
	public long getFileSize(File f) throws Exception {
		long size = 0;
		File flist[] = f.listFiles();
		// 文件夹还不存在（或不是文件夹）时为 0
		if (flist == null) {
			return 0;
		}
		// Sums lengths of plain entries and recurses into subdirectories.
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSize(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return size;
	}

	/**
	 * 转换文件大小
	 */
	public String FormetFileSize(long fileS) {
		// Two decimals with no forced leading digit. Example: 1536 bytes falls in the K branch,
		// 1536 / 1024 = 1.5, formatted "1.50".
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		// Thresholds are 1024, 1024² and 1024³; zero gets the R.string.danqianmeiyouhuancun text
		// instead of a size.
		if (fileS == 0) {
			fileSizeString = App
					.getInstance()
					.getResources()
					.getString(
							R.string.danqianmeiyouhuancun);
		} else if (fileS < 1024) {
			fileSizeString = App
					.getInstance()
					.getResources()
					.getString(
							R.string.qingchule)
					+ df.format((double) fileS)
					+ "B" + App.getInstance().getResources().getString(R.string.huancun);
		} else if (fileS < 1048576) {
			fileSizeString = App
					.getInstance()
					.getResources()
					.getString(
							R.string.qingchule)
					+ df.format((double) fileS / 1024) + "K" + App.getInstance().getResources().getString(R.string.huancun);
		} else if (fileS < 1073741824) {
			fileSizeString = App
					.getInstance()
					.getResources()
					.getString(
							R.string.qingchule)
					+ df.format((double) fileS / 1048576) + "M" + App.getInstance().getResources().getString(R.string.huancun);
		}
		else {
			fileSizeString = App
					.getInstance()
					.getResources()
					.getString(
							R.string.qingchule)
					+ df.format((double) fileS / 1073741824) + "G" + App.getInstance().getResources().getString(R.string.huancun);
		}
		return fileSizeString;
	}

	/**
	 * 递归求取目录文件个数
	 * */
	public long getlist(File f) {
		long size = 0;
		File flist[] = f.listFiles();
		// Starts from the number of entries, then for each directory adds its contents and
		// subtracts the directory itself. Example: file a plus dir b holding 2 files gives 2 + 2 −
		// 1 = 3.
		size = flist.length;
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getlist(flist[i]);
				size--;
			}
		}
		return size;
	}

}
