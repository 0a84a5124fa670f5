/*
 * Holds the server base address, every endpoint URL built from it, and fixed client identification
 * strings. BASE is read once, when the class loads, and every URL is fixed at that moment. The
 * freight.server system property therefore has to be set before any constant here is first used;
 * changing it later has no effect.
 */
package com.google.lzl.common;

/**
 * 服务器地址与客户端常量；服务器地址由系统属性 freight.server 设置
 */
public final class CommonDefine {

	/**
	 * Falls back to the built-in default when the property is absent. BASE carries no trailing
	 * slash, because every path below begins with one.
	 */
	public static final String BASE = System.getProperty("freight.server", "http://127.0.0.1:8765");

	/**
	 * Fixed client identification values, kept as strings.
	 */
	public static final String OS_VERSION = "15";
	public static final String CLIENT_ID = "1";
	public static final String CLIENT_VERSION = "100";

	/**
	 * Unlike the endpoints, this ends with a slash, so a relative image name is appended directly,
	 * e.g. URL_BASE_IMG + "a.jpg".
	 */
	public static final String URL_BASE_IMG = BASE + "/img/";

	/**
	 * Each endpoint is BASE plus a fixed path, so all of them always point at the same host.
	 */
	public static final String URL_LOGIN = BASE + "/login";
	public static final String URL_SIMULATED_LOGIN = BASE + "/simulated_login";
	public static final String URL_INFO_QUERY = BASE + "/info_query";
	public static final String URL_RELEASE = BASE + "/release";
	public static final String URL_GET_MY_RELEASE = BASE + "/get_my_release";
	public static final String URL_INFO_UPDATE = BASE + "/info_update";
	public static final String URL_REGISTER = BASE + "/register";
	public static final String URL_CHECK_TICKET = BASE + "/check_ticket";
	public static final String URL_QUERY = BASE + "/query";
	public static final String URL_QUERY_RELEASE = BASE + "/query_release";
	public static final String URL_INFO_FEEDBACK = BASE + "/info_feedback";
	public static final String URL_KEEP_RELEASE = BASE + "/keep_release";
	public static final String URL_KEEP_UPDATE = BASE + "/keep_update";
	public static final String URL_KEEP_QUERY = BASE + "/keep_query";
	public static final String URL_USER_INFO_UPDATE = BASE + "/user_info_update";
	public static final String URL_RENEW_SOURCE_GET = BASE + "/renew_source_get";
	public static final String URL_RENEW_UNIONPAY_ORDER_SAVE = BASE + "/renew_unionpay_order_save";
	public static final String URL_GET_UPDATE_USER_INFO = BASE + "/get_update_user_info";
	public static final String URL_GET_ORDER_INFO = BASE + "/get_order_info";
	public static final String URL_COMMEND_AWARD = BASE + "/commend_award";
	public static final String URL_SAVE_TELBOOK = BASE + "/save_telbook";
	public static final String URL_GET_TELBOOK_LIST = BASE + "/get_telbook_list";
	public static final String URL_DELETE_TELBOOK = BASE + "/delete_telbook";
	public static final String URL_SENDVOICEVERIFY = BASE + "/sendvoiceverify";
	public static final String URL_CANCEL_KEEP = BASE + "/cancel_keep";
	public static final String URL_CUSTOM_URL = BASE + "/custom_url";
	public static final String URL_CAR_LIST = BASE + "/car_list";
	public static final String URL_CAR_ATTS_INFO = BASE + "/car_atts_info";
	public static final String URL_QUERY_USER_AUTH = BASE + "/query_user_auth";
	public static final String URL_USERNAME_SAVE = BASE + "/username_save";
	public static final String URL_TRANSPORT_VARY = BASE + "/transport_vary";
	public static final String URL_CALL_PHONE = BASE + "/call_phone";
	public static final String URL_TRANSPORT_SORTLOG = BASE + "/transport_sortlog";
	public static final String URL_UPDATE_LOCATION_INFO = BASE + "/update_location_info";
	public static final String URL_UPDATE = BASE + "/update";
	public static final String URL_USER_IDENTITY = BASE + "/user_identity";
	public static final String URL_USER_UPLOAD_ICON = BASE + "/user_upload_icon";
	/**
	 * The target of the multipart upload in CarAttestationActivity.
	 */
	public static final String URL_CAR_SAVE = BASE + "/car_save";

	/**
	 * The private constructor prevents instances; the class holds only constants.
	 */
	private CommonDefine() {
	}
}
