/*
 * Runs a login as a chain of three asynchronous requests and reports a single outcome to a
 * LoginListener. login sends the credentials. On code 200, loginNomal saves the account, user id,
 * ticket and flags to the "Setting" preferences, then fetches the person info with that id and
 * ticket. When that succeeds, it requests a URL list, which parseUrl turns into CommonResources on
 * the application. A failure at any step calls over(true, msg), with an empty message for network
 * or parse errors; only a successful parseUrl calls over(false, "").
 */
package com.google.lzl.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.lzl.activity.BaseActivity;
import com.google.lzl.common.CommonResources;
import com.google.lzl.common.TYTApplication;
import com.google.lzl.data.PersonInfo;
import com.google.lzl.net.HttpManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtils {
	/**
	 * Obtained once in the constructor and shared by every request in the chain and by cancel.
	 */
	HttpManager httpHandler;
	private LoginListener listener;
	private boolean cancel=false;

	public LoginUtils(LoginListener listener) {
		this.listener=listener;
		httpHandler=HttpManager.getInstance(null, TYTApplication.mContext);
	}

	/**
	 * Returns at once; the outcome arrives later through the listener from the Volley callbacks.
	 */
	public void login(final BaseActivity activity,final String account,final String password){
		try{
			httpHandler.loginVolley(account, password,
					new Response.Listener<org.json.JSONObject>() {

						@Override
						public void onResponse(org.json.JSONObject response) {
							
							try {
								
								// Only 200 continues the chain; 500 and every other code both
								// report the server's msg as an error.
								int code=response.getInt("code");
								
								if(code==200){
									
									loginNomal(activity, response.getJSONObject("data"),account,password);
									
								}else if(code==500){
									
									listener.over(true, response.getString("msg"));
									
								}else{
									
									listener.over(true, response.getString("msg"));
									
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
								// A missing code, msg or data field ends the login with an empty
								// error message.
								listener.over(true, "");
							}
							
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

							// A network failure on the credentials request reports an error with
							// no message.
							if(listener!=null){
								listener.over(true, "");
							}
							
						}
					});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void loginNomal(final BaseActivity activity,org.json.JSONObject jsonObject,String account,String password){

		SharedPreferences pref = activity.getSharedPreferences("Setting", Context.MODE_PRIVATE);
		pref.getBoolean("IsSaveAccount", false);
		final SharedPreferences.Editor sp = pref.edit();
		
		sp.putString("Account", account);
		// Any previously stored password is dropped, so only the account name is kept.
		sp.remove("Password");

		try {
									
				// These optional fields are written only when present; id and ticket below are
				// required.
				if(jsonObject.has("userType")){
					sp.putInt("userType", jsonObject.getInt("userType"));
				}
				if(jsonObject.has("serveDays")){
					sp.putInt("ServeDays", jsonObject.getInt("serveDays"));
				}
				if(jsonObject.has("phoneServeDays")){
					sp.putInt("phoneServeDays", jsonObject.getInt("phoneServeDays"));
				}
				if(jsonObject.has("infoPublishFlag")){
					sp.putInt("infoPublishFlag", jsonObject.getInt("infoPublishFlag"));
				}
				if(jsonObject.has("phoneOpenFlag")){
					sp.putInt("phoneOpenFlag", jsonObject.getInt("phoneOpenFlag"));
				}
				
				if(jsonObject.has("phoneOpenFlag")){
					sp.putInt("phoneOpenFlag", jsonObject.getInt("phoneOpenFlag"));
				}
				// If id or ticket is missing, getInt or getString throws before commit, so none of
				// the edits above are saved and the listener gets an error.
				sp.putString("user_id", jsonObject.getInt("id")+"");
				sp.putString("Ticket", jsonObject.getString("ticket"));

				// Commit writes synchronously, so the ticket is saved before the follow-up request
				// goes out.
				sp.commit();
				
				httpHandler.getPersonInfo(jsonObject.getInt("id")+"", jsonObject.getString("ticket"),
						new Response.Listener<org.json.JSONObject>() {

							@Override
							public void onResponse(org.json.JSONObject response) {
								
								try {
									
									((TYTApplication)activity.getApplication()).setPersonInfo(new PersonInfo(response.getJSONObject("data")));
									HttpManager.getInstance(null, TYTApplication.mContext).getCustomUlr(new Response.Listener<org.json.JSONObject>() {

										@Override
										public void onResponse(org.json.JSONObject response) {
											
											parseUrl(activity,response);
											
										}

									}, new Response.ErrorListener() {

										@Override
										public void onErrorResponse(VolleyError error) {
											
											if(listener!=null){
												listener.over(true, "");
											}
											
										}
									});
									
								} catch (Exception e1) {
									
									e1.printStackTrace();
									if(listener!=null){
										listener.over(true, "");
									}
									
								}
								
							}

						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								
								if(listener!=null){
									listener.over(true, "");
								}
								
							}
						});

		} catch (Exception e1) {
			e1.printStackTrace();
			if(listener!=null){
				listener.over(true, "");
			}
		}
		
	}
	
	/**
	 * Cancels the requests that the HttpManager holds under the tag "login".
	 */
	public void cancel(){
		httpHandler.cancelAll("login");
	}
	
	/**
	 * Ends the chain. A null response produces no callback. Code 200 with a data array replaces
	 * the application's CommonResources and reports success; any other code reports the server's
	 * msg.
	 */
	private void parseUrl(BaseActivity activity,org.json.JSONObject jsonObject){
		
		try {
			
			if(jsonObject!=null){
				
				int code=jsonObject.getInt("code");
				
				if(code==200){
					
					JSONArray jas = jsonObject.getJSONArray("data");
					
					CommonResources tCommonResources = CommonResources.obtain(jas);
					((TYTApplication)activity.getApplication()).setCommonResources(tCommonResources);
					
					if(listener!=null){
						listener.over(false, "");
					}
					
				}else if(listener!=null){
					
					listener.over(true, jsonObject.getString("msg"));
					
				}
				
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
			if(listener!=null){
				listener.over(true, "");
			}
			
		}
		
	}
	
	/**
	 * error is true for any failure; msg carries the server's message, or is empty when none was
	 * available.
	 */
	public interface LoginListener{
		public void over(boolean error,String msg);
	}
}
