/*
 * Callback through which a request reports either its response body as a string or a VolleyError.
 */
package com.google.lzl.volleymanager.volley;

import com.android.volley.VolleyError;

public interface RequestListener {
	/**
	 * 请求成功返回数据
	 * @param result
	 */
	public void requestSuccess(String result);
	
	/**
	 * 请求失败返回错误信息
	 * @param error
	 */
	public void requestError(VolleyError error);
}
