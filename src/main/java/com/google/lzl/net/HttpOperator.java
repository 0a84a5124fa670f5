/*
 * Builds a multipart/form-data POST from text parameters and local image files and sends it
 * asynchronously through one shared OkHttp client. The returned Call lets the caller cancel the
 * upload, and a listener must switch to the main thread before touching views.
 */
package com.google.lzl.net;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * OkHttp 上传文件与参数（multipart/form-data），结果在网络线程回调
 */
public class HttpOperator {

	/**
	 * Created lazily by getClient and reused for every upload, so connections and threads are
	 * shared.
	 */
	private static OkHttpClient mClient;

	/**
	 * synchronized so two first uploads racing each other cannot create two clients.
	 */
	private static synchronized OkHttpClient getClient() {
		if (mClient == null) {
			mClient = new OkHttpClient();
			mClient.setConnectTimeout(15, TimeUnit.SECONDS);
			mClient.setWriteTimeout(60, TimeUnit.SECONDS);
			mClient.setReadTimeout(60, TimeUnit.SECONDS);
		}
		return mClient;
	}

	/**
	 * @param files 表单字段名 → 本地文件路径（如 headPic 头像、mainPic 身份证照片）
	 */
	public static Call uploadFileAndExtraInfoUseOkHttp(String url, TreeMap<String, String> params,
			HashMap<String, String> files, final UploadLinsener listener) {
		MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
		// TreeMap order means the text parts go out sorted by key, all before any file part.
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				builder.addFormDataPart(entry.getKey(), entry.getValue());
			}
		}
		if (files != null) {
			for (Map.Entry<String, String> entry : files.entrySet()) {
				File file = new File(entry.getValue());
				// The media type comes only from the extension: ".png" in any case gives
				// image/png, and every other name, e.g. photo.JPG or avatar.webp, is labelled
				// image/jpeg.
				String type = file.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
				// The file is read when the body is written, not here, so a missing path fails
				// later through onFailure.
				builder.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(MediaType.parse(type), file));
			}
		}
		Request request = new Request.Builder().url(url).post(builder.build()).build();
		Call call = getClient().newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				if (listener != null) {
					listener.uploadFail(e.toString());
				}
			}

			@Override
			public void onResponse(Response response) throws IOException {
				if (listener == null) {
					return;
				}
				// Only 2xx codes count as success; the body is then read fully into a string.
				if (response.isSuccessful()) {
					listener.uploadSucsess(response.body().string());
				} else {
					// A non-2xx reply, e.g. 500, reaches uploadFail with the code appended, and
					// its body is not read.
					listener.uploadFail("错误，错误码ResponseCode：" + response.code());
				}
			}
		});
		return call;
	}
}
