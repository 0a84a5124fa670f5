/*
 * Builds request signatures and formats the current time as strings.
 */
package com.google.lzl.utils;

import com.google.lzl.common.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class SignUtil {

	/**
	 * MD5( 按键排序拼接 k=v& （跳过 sign） + key )
	 */
	public static String sign(TreeMap<String, String> params, String key) {
		StringBuilder sb = new StringBuilder();
		// TreeMap iteration is sorted by key, which gives the signature its order. E.g. {b=2, a=1,
		// sign=x} with key K hashes "a=1&b=2&K", with the trailing & kept before the key.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if ("sign".equals(entry.getKey())) {
				continue;
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
		}
		// An empty map hashes just the key, and a null value is appended as "null".
		return CommonUtil.MD5(sb.toString() + key);
	}

	/** 当前时间 HH:mm:ss */
	public static String getHmsTime() {
		return new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/** 当前日期时间 yyyy-MM-dd HH:mm:ss */
	public static String getDetaillTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}
}
