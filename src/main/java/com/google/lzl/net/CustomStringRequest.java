/*
 * A Volley request that sends the params map as form parameters and hands the response body to the
 * listener as a decoded string. Errors go through CustomRequest.InternalErrorListener, which wraps
 * the caller's error listener, and the retry policy is fixed once in the constructor.
 */
package com.google.lzl.net;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 与 CustomRequest 相同的 POST 参数请求，返回原始字符串
 */
public class CustomStringRequest extends Request<String> {
	private Listener<String> listener;
	private Map<String, String> params;

	public CustomStringRequest(int method, String url, Map<String, String> params, Listener<String> reponseListener, ErrorListener errorListener) {
		super(method, url, new CustomRequest.InternalErrorListener(errorListener));
		this.listener = reponseListener;
		this.params = params;
		// 150000 ms timeout, one retry, backoff multiplier 1.0, which in Volley's
		// DefaultRetryPolicy doubles the timeout to 300000 ms for the retry.
		setRetryPolicy(new DefaultRetryPolicy(150000, 1, 1.0f));
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Volley encodes this map into the body for POST and PUT; a null or empty map means no
		// body.
		return params;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			// Decodes with the charset from the Content-Type header; HttpHeaderParser falls back
			// to ISO-8859-1 when the header names none.
			String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Only an unknown charset name lands here, and Volley then routes the ParseError to
			// the error listener.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(String response) {
		// A null listener simply drops the result.
		if (listener != null) {
			listener.onResponse(response);
		}
	}
}
