// 后台替身（代替服务端的图片与下载目录）：种子图片在 stubs/data/files/，
// 上传的照片和生成的二维码只放在内存里（files/up/…、files/qr/…），更新包 download/… 在内存里现做。
package com.quavifen.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

final class StaticFiles {
	static final class Part {
		String name;
		byte[] data;
	}

	private static int seq;

	/** 存一份内存文件，返回它的完整地址 */
	static String put(Store db, String dir, String name, byte[] data) {
		String path = "files/" + dir + "/" + (++seq) + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
		db.files.put(path, data);
		return db.base + path;
	}

	/** 上传：{total:1, error:图片地址}，没有文件时 {total:0, error:说明} */
	static JSONObject upload(Store db, byte[] data, String name) throws Exception {
		if (data == null || data.length == 0) return Wire.r(0, "没有收到文件");
		return Wire.r(1, put(db, "up", name == null || name.isEmpty() ? "photo.jpg" : name, data));
	}

	static byte[] get(Store db, String path) throws Exception {
		String p = path.startsWith("/") ? path.substring(1) : path;
		if (p.contains("..")) return null;
		if (p.startsWith("download/")) return apk(p.substring(9));
		byte[] mem = db.files.get(p);
		if (mem != null) return mem;
		File f = new File(db.dataDir, p);
		return p.startsWith("files/") && f.isFile() ? java.nio.file.Files.readAllBytes(f.toPath()) : null;
	}

	static String type(String path) {
		if (path.endsWith(".png")) return "image/png";
		if (path.endsWith(".jpg") || path.endsWith(".jpeg")) return "image/jpeg";
		if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	/** 更新包替身：一个只含说明文字的 zip（只用于下载流程，不能安装） */
	private static byte[] apk(String name) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("README.txt"));
		zip.write(("后台替身提供的更新包：" + name + "\n").getBytes("UTF-8"));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}

	/** 从 multipart/form-data 里取出名为 field 的部分；不是 multipart 或没有该部分时为 null */
	static Part part(HttpExchange ex, String field) throws Exception {
		byte[] all = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct == null || !ct.contains("boundary=")) return null;
		String b = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		byte[] delim = ("--" + b).getBytes("ISO-8859-1");
		int pos = indexOf(all, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			int next = indexOf(all, delim, start);
			if (next < 0) break;
			int head = indexOf(all, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			if (head > 0 && head < next) {
				String headers = new String(all, start, head - start, "UTF-8");
				if (headers.contains("name=\"" + field + "\"")) {
					Part p = new Part();
					p.data = Arrays.copyOfRange(all, head + 4, Math.max(head + 4, next - 2));
					int f = headers.indexOf("filename=\"");
					p.name = f < 0 ? "" : headers.substring(f + 10, headers.indexOf('"', f + 10));
					p.name = p.name.substring(p.name.lastIndexOf('/') + 1);
					return p;
				}
			}
			pos = next;
		}
		return null;
	}

	private static int indexOf(byte[] a, byte[] x, int from) {
		outer: for (int i = from; i <= a.length - x.length; i++) {
			for (int j = 0; j < x.length; j++) {
				if (a[i + j] != x[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
