/*
 * Sends a Volley request whose reply body is parsed as a JSONObject. Form params come from the
 * constructor map through getParams. parseNetworkResponse turns the reply bytes into JSON, and
 * deliverResponse passes that object to the caller's listener, then checks for code 1004 to force
 * a logout. Every error, parse failures included, goes first through InternalErrorListener, which
 * shows a toast for lost connections and timeouts before passing the error to the caller's error
 * listener.
 */
package com.google.lzl.net;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.lzl.activity.beforelogin.BeforeLoginActivity;
import com.google.lzl.activity.searchhome.CarMesterInfoActivity;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomRequest extends Request<JSONObject> {
	private Listener<String> staingListener;
	private Listener<JSONObject> listener;
	private Map<String, String> params;

	/**
	 * Uses GET and keeps Volley's default retry policy.
	 */
	public CustomRequest(String url, Map<String, String> params, Listener<JSONObject> reponseListener, ErrorListener errorListener) {
		super(Method.GET, url, new InternalErrorListener(errorListener));
		this.listener = reponseListener;
		this.params = params;
	}
	
	public CustomRequest(int method,String url,Map<String,String> params,Listener<JSONObject> reponseListener,ErrorListener errorListener){
		super(method, url, new InternalErrorListener(errorListener));
		this.listener = reponseListener;
		this.params = params;
		// Volley waits 150000 ms on the first attempt and allows one retry. With a multiplier of
		// 1.0, the retry timeout grows by 150000 ms to 300000 ms.
		setRetryPolicy(new DefaultRetryPolicy(150000, 1, 1.0f));
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> result;
		try {
			// The charset comes from the Content-Type header, and Volley falls back to ISO-8859-1
			// when none is given. The cache entry is built from the response headers.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			result = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// An unknown charset and malformed JSON both become a ParseError, which Volley sends
			// to the error listener instead of deliverResponse.
			result = Response.error(new ParseError(e));
		}catch (JSONException je){
			result = Response.error(new ParseError(je));
		}
		return result;
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		if (listener != null) {
			// optInt returns 0 when code is missing or not numeric, so such replies never reach
			// the logout branch.
			int code = response.optInt("code");
			// The caller's listener runs before the 1004 check, so it sees the reply even when a
			// logout follows.
			listener.onResponse(response);
			// The static logined flag is cleared first, so only the first 1004 reply per login
			// runs this block, even if several requests return 1004.
			if (code == 1004 && CarMesterInfoActivity.logined){
				CarMesterInfoActivity.logined = false;
				//异地登录了
				TYTApplication application = TYTApplication.getmApp();
				Activity activity = application.getCurrentTopActivity();
				// With no top activity, the flag is still cleared, but the ticket and config are
				// kept and no login screen opens.
				if (activity != null){
					ToastUtil.showShortToast(activity,"您的账号在其它地方登录了。");
					// Session state is cleared and the activity stack emptied before
					// BeforeLoginActivity is started from the old top activity.
					TYTApplication.getmApp().clearTicket();
					TYTApplication.getmApp().resetApplicationConfigInfo();
					TYTApplication.getmApp().cleanActivity();
					Intent i = new Intent(activity, BeforeLoginActivity.class);
					activity.startActivity(i);
				}
			}
		}
	}

	/**
	 * Wraps the caller's ErrorListener and adds toasts the user can see.
	 */
	public static class InternalErrorListener implements ErrorListener {
		private ErrorListener errorListener;

		public InternalErrorListener(ErrorListener errorListener) {
			this.errorListener = errorListener;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// Only NoConnectionError and TimeoutError get a toast; other errors, such as
			// ParseError, pass through with no message.
			if (error instanceof NoConnectionError){
				// mContext is a static context that can be null; without it the toast is skipped,
				// but the error is still passed on.
				if (TYTApplication.mContext != null){
					ToastUtil.showShortToast(TYTApplication.mContext, "网络错误，请检查网络稍后再试。");
				}
			}else if (error instanceof TimeoutError){
				if (TYTApplication.mContext != null){
					ToastUtil.showShortToast(TYTApplication.mContext, "网络连接超时，请检查网络稍后再试。");
				}
			}
			if (errorListener != null) {
				// Exceptions thrown by the caller's listener are caught and printed, so they do
				// not propagate back into Volley's delivery.
				try{
					errorListener.onErrorResponse(error);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}
}
