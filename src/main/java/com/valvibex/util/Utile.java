/*
 * Mixed static helpers: null-safe string equality, checks on a saved preference and on the
 * foreground task, AES encryption of remembered passwords to Base64 text and back, appending lines
 * to a log file, and dotted version comparison.
 */
package com.valvibex.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Utile {
	// 记住密码时本地加密用的密钥
	private static final byte[] PASSWORD_KEY = "valvibex.passwd!".getBytes();

	public static boolean isEqual(String a, String b) {
		// Two nulls count as equal, and null against any string counts as unequal.
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * 是否已经保存过定时器的时间
	 */
	public static boolean getSaveSettingInfo(Context context) {
		// -1 is passed as the default, so any stored value, even 0, counts as saved.
		return PreferencesUtils.getInt(context, "Branch_Time", -1) != -1;
	}

	/**
	 * 判断程序是否在后台运行（前台任务不是本程序）
	 */
	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested; on newer Android versions this call lists only the app's
		// own tasks, which pushes the result toward false.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			return topActivity != null && !topActivity.getPackageName().equals(context.getPackageName());
		}
		// With no task information, the app is treated as being in the foreground.
		return false;
	}

	/**
	 * 加密
	 */
	public static String jiami(String text) throws Exception {
		// Text goes to UTF-8 bytes, through the cipher, then to Base64 without line breaks; jiemi
		// undoes these steps in reverse order with the same key.
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	/**
	 * 解密
	 */
	public static String jiemi(String text) throws Exception {
		// Throws if the input is not valid Base64 or if the padding check fails, for example on
		// text made with another key.
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
	}

	private static Cipher cipher(int mode) throws Exception {
		// A new Cipher is built on every call, so no cipher state is shared between calls or
		// threads. The key's byte length fixes the AES key size and must be 16, 24 or 32.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(PASSWORD_KEY, "AES"));
		return cipher;
	}

	/**
	 * 追加日志到缓存目录下的文件
	 */
	public static void writeLog(String text, String fileName) {
		File dir = FileUtlie.getJmzFile();
		// The result of mkdirs is not checked; if the directory is missing, the FileWriter throws
		// and the stack trace is printed.
		dir.mkdirs();
		try {
			// true opens the file in append mode, so each call adds one CRLF-terminated line at
			// the end.
			FileWriter writer = new FileWriter(new File(dir, fileName), true);
			writer.write(text + "\r\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 服务器版本是否比本地版本新，逐段比较数字
	 */
	public static boolean isNewVersion(String server, String local) {
		String[] s = server.split("\\.");
		String[] l = local.split("\\.");
		// Missing parts count as 0 and the first differing part decides. For 1.10 against 1.9, 10
		// beats 9 and the result is true; 1.0 against 1 is equal and gives false. A non-numeric
		// part throws NumberFormatException.
		for (int i = 0; i < Math.max(s.length, l.length); i++) {
			int a = i < s.length ? Integer.parseInt(s[i].trim()) : 0;
			int b = i < l.length ? Integer.parseInt(l[i].trim()) : 0;
			if (a != b) {
				return a > b;
			}
		}
		return false;
	}
}
