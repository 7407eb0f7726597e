/*
 * Converts text to and from DES ciphertext written as uppercase hex, and hashes text to lowercase
 * hex MD5. Both DES methods get their cipher from des() and pass bytes through hex(), and
 * DesDecrypt parses that hex back into bytes before decrypting, so only strings made by DesEncrypt
 * with the same key decode.
 */
package com.quavifen.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密算法：DES(CBC，密钥即向量，十六进制文本) 与 MD5
 */
public class Algorithm {

	/**
	 * The key is cut or zero-filled to exactly 8 UTF-8 bytes, so two keys that agree in their
	 * first 8 bytes produce the same cipher.
	 */
	private static Cipher des(int mode, String key) throws Exception {
		byte[] k = new byte[8];
		byte[] b = key.getBytes("UTF-8");
		System.arraycopy(b, 0, k, 0, Math.min(8, b.length));
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(k, "DES"), new IvParameterSpec(k));
		return cipher;
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xff));
		}
		return sb.toString();
	}

	public static String DesEncrypt(String text, String key) throws Exception {
		return hex(des(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8")));
	}

	public static String DesDecrypt(String text, String key) throws Exception {
		byte[] b = new byte[text.length() / 2];
		for (int i = 0; i < b.length; i++) {
			// Each pair of hex digits becomes one byte, e.g. "3F" becomes 63; an odd trailing
			// digit is dropped by the integer division above.
			b[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(des(Cipher.DECRYPT_MODE, key).doFinal(b), "UTF-8");
	}

	public static String Md5Encrypt(String text) throws Exception {
		// hex() emits uppercase, so the digest is lowered here; the 16-byte MD5 gives 32
		// characters.
		return hex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))).toLowerCase();
	}
}
