/*
 * Holds one goods listing, built either field by field or from a server JSON object. Parsing fills
 * every server field, while section, currentRange and isRead are client-side state: OrderManager
 * sets the read mark and the distance from the chosen start county, and searchInRange treats
 * status 1 as open. Coordinates and measures stay as text and are parsed only where OrderManager
 * computes distances.
 */
package com.google.lzl.data;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A goods (cargo) item; the server's JSON keys are the field names without the m prefix.
 */
public class OrderInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * OrderManager uses this id to replace, deduplicate, mark as read and block items.
	 */
	private int id;
	private int tsId;
	private int status;
	private long ctime;
	private long mtime;
	private long pubDate;
	private String startPoint;
	private String destPoint;
	private String mStartDetailAdd;
	private String mDestDetailAdd;
	private String startCoord;
	private String startCoordX;
	private String startCoordY;
	private String destCoordX;
	private String destCoordY;
	/**
	 * These coordinates are parsed with Double.parseDouble in OrderManager.distance; a null or
	 * unparsable value means no distance can be computed.
	 */
	private String startLatitude;
	private String startLongitude;
	private String destLatitude;
	private String destLongitude;
	private String distance;
	private String startDistance;
	private String endDistance;
	private String taskContent;
	private String mLinkMan;
	private String nickName;
	private String tel;
	private String tel3;
	private String tel4;
	private String weight;
	private String length;
	private String wide;
	private String high;
	private String isSuperelevation;
	private String price;
	private String remark;
	private String source;
	private String userType;
	private int mVerifyFlag;
	private int isCollect;
	private String resend;
	/**
	 * Section is not part of the server JSON; only the first constructor and setSection set it.
	 */
	private String section;
	/**
	 * Distance in metres, as computed by OrderManager.distance.
	 */
	private float currentRange;
	private boolean isRead;

	/**
	 * Only these fields are set and all others stay null or 0. Such an item has no start or
	 * destination latitude, so the distance code falls back to name matching for it.
	 */
	public OrderInfo(int id, int status, long ctime, String section, String startPoint,
			String destPoint, String tel, String nickName, String startCoordX, String startCoordY,
			String destCoordX, String destCoordY, String taskContent, String remark) {
		this.id = id;
		this.status = status;
		this.ctime = ctime;
		this.section = section;
		this.startPoint = startPoint;
		this.destPoint = destPoint;
		this.tel = tel;
		this.nickName = nickName;
		this.startCoordX = startCoordX;
		this.startCoordY = startCoordY;
		this.destCoordX = destCoordX;
		this.destCoordY = destCoordY;
		this.taskContent = taskContent;
		this.remark = remark;
	}

	public OrderInfo(JSONObject order) {
		// optInt and optLong give 0 for a missing or non-numeric key, so a reply without an id
		// yields id 0.
		id = order.optInt("id");
		tsId = order.optInt("tsId");
		status = order.optInt("status");
		ctime = order.optLong("ctime");
		mtime = order.optLong("mtime");
		pubDate = order.optLong("pubDate");
		startPoint = str(order, "startPoint");
		destPoint = str(order, "destPoint");
		mStartDetailAdd = str(order, "startDetailAdd");
		mDestDetailAdd = str(order, "destDetailAdd");
		startCoord = str(order, "startCoord");
		startCoordX = str(order, "startCoordX");
		startCoordY = str(order, "startCoordY");
		destCoordX = str(order, "destCoordX");
		destCoordY = str(order, "destCoordY");
		startLatitude = str(order, "startLatitude");
		startLongitude = str(order, "startLongitude");
		destLatitude = str(order, "destLatitude");
		destLongitude = str(order, "destLongitude");
		distance = str(order, "distance");
		startDistance = str(order, "startDistance");
		endDistance = str(order, "endDistance");
		taskContent = str(order, "taskContent");
		mLinkMan = str(order, "linkMan");
		nickName = str(order, "nickName");
		tel = str(order, "tel");
		tel3 = str(order, "tel3");
		tel4 = str(order, "tel4");
		weight = str(order, "weight");
		length = str(order, "length");
		wide = str(order, "wide");
		high = str(order, "high");
		isSuperelevation = str(order, "isSuperelevation");
		price = str(order, "price");
		remark = str(order, "remark");
		source = str(order, "source");
		userType = str(order, "userType");
		mVerifyFlag = order.optInt("verifyFlag");
		isCollect = order.optInt("isCollect");
		resend = str(order, "resend");
	}

	private static String str(JSONObject o, String key) {
		// isNull is true both for a missing key and for JSON null, and either gives null. Any
		// other value is turned into text, so 12.5 becomes "12.5".
		return o.isNull(key) ? null : o.optString(key);
	}

	public int getId() {
		return id;
	}

	public int getTsId() {
		return tsId;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * OrderManager.updateOrderStatus sets this, and searchInRange keeps only status 1.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public long getCtime() {
		return ctime;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}

	public long getMtime() {
		return mtime;
	}

	/**
	 * OrderManager.reloadData compares this with local midnight in epoch milliseconds, and a
	 * missing value of 0 always counts as before today.
	 */
	public long getPubDate() {
		return pubDate;
	}

	public String getStartPoint() {
		return startPoint;
	}

	public String getDestPoint() {
		return destPoint;
	}

	public String getmStartDetailAdd() {
		return mStartDetailAdd;
	}

	public String getmDestDetailAdd() {
		return mDestDetailAdd;
	}

	public String getStartCoord() {
		return startCoord;
	}

	public String getStartCoordX() {
		return startCoordX;
	}

	public String getStartCoordY() {
		return startCoordY;
	}

	public String getDestCoordX() {
		return destCoordX;
	}

	public String getDestCoordY() {
		return destCoordY;
	}

	public String getStartLatitude() {
		return startLatitude;
	}

	public String getStartLongitude() {
		return startLongitude;
	}

	public String getDestLatitude() {
		return destLatitude;
	}

	public String getDestLongitude() {
		return destLongitude;
	}

	public String getDistance() {
		return distance;
	}

	public String getStartDistance() {
		return startDistance;
	}

	public String getEndDistance() {
		return endDistance;
	}

	public String getTaskContent() {
		return taskContent;
	}

	public String getmLinkMan() {
		return mLinkMan;
	}

	public String getNickName() {
		return nickName;
	}

	public String getTel() {
		return tel;
	}

	public String getTel3() {
		return tel3;
	}

	public String getTel4() {
		return tel4;
	}

	public String getWeight() {
		return weight;
	}

	public String getLength() {
		return length;
	}

	public String getWide() {
		return wide;
	}

	public String getHigh() {
		return high;
	}

	public String getIsSuperelevation() {
		return isSuperelevation;
	}

	public String getPrice() {
		return price;
	}

	public String getRemark() {
		return remark;
	}

	public String getSource() {
		return source;
	}

	public String getUserType() {
		return userType;
	}

	public int getmVerifyFlag() {
		return mVerifyFlag;
	}

	public int getIsCollect() {
		return isCollect;
	}

	public String getResend() {
		return resend;
	}

	public void setResend(String resend) {
		this.resend = resend;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	/**
	 * Stays 0 until OrderManager sets it, and also stays 0 when the item's start coordinates
	 * cannot be parsed.
	 */
	public float getCurrentRange() {
		return currentRange;
	}

	public void setCurrentRange(float currentRange) {
		this.currentRange = currentRange;
	}

	/**
	 * Never read from JSON; only setIsRead changes it, for example through OrderManager.setRead.
	 */
	public boolean isRead() {
		return isRead;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}
}
