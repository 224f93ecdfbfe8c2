/*
 * Saves a bitmap as a full-quality JPEG in the app cache directory and returns its path.
 */
package com.pelvinor.util;

import android.graphics.Bitmap;

import com.pelvinor.application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	/**
	 * 把图片以 JPEG 存入应用缓存目录，返回文件路径
	 */
	public static String saveJpegToCache(Bitmap bitmap, String fileName) {
		File file = new File(MyApplication.getInstance().getCacheDir(), fileName);
		try {
			// FileOutputStream replaces any existing file with the same name.
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The path is returned even when writing failed, so callers cannot tell from it whether
		// the file exists.
		return file.getPath();
	}
}
