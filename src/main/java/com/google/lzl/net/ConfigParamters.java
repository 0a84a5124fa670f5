/*
 * Holds HttpURLConnection settings as a serializable bean. The defaults are a GET request that
 * reads input, sends no output and skips caches, and the four-argument constructor or the setters
 * can override any of them.
 */
package com.google.lzl.net;

import java.io.Serializable;

/**
 * HttpURLConnection的一些联网参数
 * 
 */
public class ConfigParamters implements Serializable {
	/**
	 * setUseMethod stores any string unchecked, and these two constants give the method names.
	 */
	public static final String defalt_method = "GET";
	public static final String Post_method = "POST";
	// 是否可以给服务器数据,,post的时候可以,默认是false
	private boolean isDoOutput = false;
	// 是否可以从服务器上获取数据，默认是true
	private boolean isDoInput = true;
	// 是否可以使用缓存，默认使用false
	private boolean isUseCaches = false;
	// 使用的方式，get或是post
	private String useMethod = defalt_method;

	public ConfigParamters() {

	}

	/**
	 * Sets all four values at once; to send a request body, pass Post_method with isDoOutput set
	 * to true.
	 */
	public ConfigParamters(boolean isDoOutput, boolean isDoInput, boolean isUseCaches, String useMethod) {
		this.isDoOutput = isDoOutput;
		this.isDoInput = isDoInput;
		this.isUseCaches = isUseCaches;
		this.useMethod = useMethod;
	}

	public boolean isDoOutput() {
		return isDoOutput;
	}

	public void setDoOutput(boolean isDoOutput) {
		this.isDoOutput = isDoOutput;
	}

	public boolean isDoInput() {
		return isDoInput;
	}

	public void setDoInput(boolean isDoInput) {
		this.isDoInput = isDoInput;
	}

	public boolean isUseCaches() {
		return isUseCaches;
	}

	public void setUseCaches(boolean isUseCaches) {
		this.isUseCaches = isUseCaches;
	}

	public String getUseMethod() {
		return useMethod;
	}

	public void setUseMethod(String useMethod) {
		this.useMethod = useMethod;
	}

	/**
	 * Static accessor for the GET constant; it never reads an instance's useMethod.
	 */
	public static String getDefaltMethod() {
		return defalt_method;
	}

}
