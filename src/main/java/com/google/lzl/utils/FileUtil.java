/*
 * Writes a bitmap as a PNG into the app's private files directory and returns where it went.
 */
package com.google.lzl.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	/**
	 * 以 PNG 保存到应用文件目录，返回文件路径，失败返回 null
	 */
	public static String saveFile(Context context, String fileName, Bitmap bitmap) {
		// An existing file of the same name is truncated and rewritten.
		File file = new File(context.getFilesDir(), fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so quality 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closing in finally releases the stream on success and on failure.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
