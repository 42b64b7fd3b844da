/*
 * Builds the app's temporary directory path, valvibex/tmp. It goes under external storage when
 * that is mounted and under the application's cache directory otherwise.
 */
package com.valvibex.util;

import android.os.Environment;

import com.valvibex.MyApplication;

import java.io.File;

public class FileUtlie {
	public static File getJmzFile(){
		String dirname;
		// 判断是否存在sd卡
		boolean sdCardExist = Utile.isEqual(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			dirname = Environment.getExternalStorageDirectory().toString()
					+ File.separator
					+ "valvibex"
					+ File.separator
					+ "tmp";
		} else {
			dirname = MyApplication.getInstance().getCacheDir().toString()
					+ File.separator
					+ "valvibex"
					+ File.separator
					+ "tmp";
		}
		// Only a File for the path is returned; the directory is not created here.
		return new File(dirname);
	}

}
