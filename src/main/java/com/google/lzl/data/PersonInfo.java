/*
 * Holds the logged-in user's profile, parsed from a JSON object, while the no-argument constructor
 * leaves every field null or 0 for callers to fill. Numeric keys read through optInt become 0 when
 * they are missing or not numeric. Text keys become null when they are missing or JSON null.
 */
package com.google.lzl.data;

import org.json.JSONObject;

/**
 * The logged-in user, read from the "data" object of the person-info reply (keys = field names).
 */
public class PersonInfo {

	/**
	 * These three fields are public. infoPublishFlag also has a getter, but nickName and qq have
	 * none, so callers read those two fields directly.
	 */
	public String nickName;
	public String qq;
	public int infoPublishFlag;
	private int id;
	private String ticket;
	private String cellPhone;
	private String head_url;
	private String userName;
	private int userSign;
	private int userType;
	private int serveDays;
	private int phoneServeDays;
	private int phoneOpenFlag;
	private int isCar;
	private int verifyFlag;
	private String status;
	private String mainurl;

	public PersonInfo() {
	}

	public PersonInfo(JSONObject person) {
		nickName = str(person, "nickName");
		qq = str(person, "qq");
		infoPublishFlag = person.optInt("infoPublishFlag");
		id = person.optInt("id");
		ticket = str(person, "ticket");
		cellPhone = str(person, "cellPhone");
		head_url = str(person, "head_url");
		userName = str(person, "userName");
		userSign = person.optInt("userSign");
		userType = person.optInt("userType");
		serveDays = person.optInt("serveDays");
		phoneServeDays = person.optInt("phoneServeDays");
		phoneOpenFlag = person.optInt("phoneOpenFlag");
		isCar = person.optInt("isCar");
		verifyFlag = person.optInt("verifyFlag");
		status = str(person, "status");
		mainurl = str(person, "mainurl");
	}

	private static String str(JSONObject o, String key) {
		// isNull covers both a missing key and JSON null. Other values are turned into text, so a
		// numeric status of 1 becomes "1".
		return o.isNull(key) ? null : o.optString(key);
	}

	public int getId() {
		return id;
	}

	public String getTicket() {
		return ticket;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public String getHead_url() {
		return head_url;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * Only userName, verifyFlag, status and mainurl have setters, so the other private fields are
	 * fixed once the object is constructed.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getUserSign() {
		return userSign;
	}

	public int getUserType() {
		return userType;
	}

	public int getServeDays() {
		return serveDays;
	}

	public int getPhoneServeDays() {
		return phoneServeDays;
	}

	public int getPhoneOpenFlag() {
		return phoneOpenFlag;
	}

	public int getInfoPublishFlag() {
		return infoPublishFlag;
	}

	public int getIsCar() {
		return isCar;
	}

	public int getVerifyFlag() {
		return verifyFlag;
	}

	public void setVerifyFlag(int verifyFlag) {
		this.verifyFlag = verifyFlag;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMainurl() {
		return mainurl;
	}

	public void setMainurl(String mainurl) {
		this.mainurl = mainurl;
	}
}
