/*
 * Writes a multipart/form-data body by hand onto a DataOutputStream and reads a response stream
 * back as text. Call writeStringParams and writeBitmapParams in any order, then paramsEnd once to
 * write the closing boundary and flush. The connection's Content-Type must name the same boundary
 * for the server to split the parts.
 */
package com.google.lzl.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * multipart/form-data 写入，分隔符与 UploadImageHttpUtil 的 Content-Type 一致
 */
public class NetUtil {

	/**
	 * Each part starts with "--" plus this value, and paramsEnd adds "--" after it, so the
	 * boundary parameter in the header must be exactly this text.
	 */
	private static final String BOUNDARY = "--my_boundary--";
	private static final String LINE_END = "\r\n";

	public static void writeStringParams(TreeMap<String, String> params, DataOutputStream out) throws IOException {
		if (params == null) {
			return;
		}
		for (Map.Entry<String, String> entry : params.entrySet()) {
			write(out, "--" + BOUNDARY + LINE_END);
			write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
			// The doubled LINE_END leaves the blank line that separates the part headers from the
			// value.
			write(out, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
			write(out, entry.getValue() + LINE_END);
		}
	}

	public static void writeBitmapParams(HashMap<String, Bitmap> params, DataOutputStream out) throws IOException {
		if (params == null) {
			return;
		}
		for (Map.Entry<String, Bitmap> entry : params.entrySet()) {
			write(out, "--" + BOUNDARY + LINE_END);
			// The field name doubles as the file name, e.g. key headPic gives filename
			// headPic.png.
			write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + entry.getKey() + ".png\"" + LINE_END);
			write(out, "Content-Type: image/png" + LINE_END + LINE_END);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The whole bitmap is compressed into memory first, so a large image briefly costs its
			// full PNG size on the heap.
			entry.getValue().compress(Bitmap.CompressFormat.PNG, 100, bytes);
			out.write(bytes.toByteArray());
			write(out, LINE_END);
		}
	}

	public static void paramsEnd(DataOutputStream out) throws IOException {
		write(out, "--" + BOUNDARY + "--" + LINE_END);
		out.flush();
	}

	public static String readString(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, len);
		}
		// Always decodes as UTF-8, whatever the server declares; the stream is read to its end but
		// not closed here.
		return new String(bytes.toByteArray(), "UTF-8");
	}

	private static void write(DataOutputStream out, String s) throws IOException {
		// UTF-8 bytes keep Chinese names and values whole, whereas DataOutputStream.writeBytes
		// would drop the high byte of each char.
		out.write(s.getBytes("UTF-8"));
	}
}
