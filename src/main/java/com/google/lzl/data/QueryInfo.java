/*
 * Collects every parameter a request might carry as text fields, and a given call usually leaves
 * most of them null. Fields are set one by one through the setters, or taken over as a block by
 * setCargoQueryInfo when the cargo details of one instance are reused in another. Every value,
 * numbers included, is a String, and nothing checks its format, so a non-numeric price or weight
 * is stored as given.
 */
package com.google.lzl.data;

import java.io.Serializable;

/**
 * Request parameters: utils.Bean2Map sends each non-empty getter value under the property name.
 */
public class QueryInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String auth;
	private String carId;
	private String city;
	private String content;
	private String country;
	private String destCoord;
	private String destCoordX;
	private String destCoordY;
	private String destDetailAdd;
	private String destDistance;
	private String destLatitude;
	private String destLonLat;
	private String destLongitude;
	private String destPoint;
	private String distance;
	private String district;
	private String headCity;
	private String headNo;
	private String headPic;
	private String high;
	/**
	 * id and tsId are text here, while OrderInfo holds both as ints.
	 */
	private String id;
	private String identity;
	private String isSuperelevation;
	private String latitude;
	private String length;
	private String linkMan;
	private String longitude;
	/**
	 * This is the only field with a starting value. Under the rule above it is therefore sent even
	 * when never set, unless a caller sets it to null or empty.
	 */
	private String maxId = "0";
	private String name;
	private String opType;
	private String price;
	private String province;
	private String pubDate;
	private String pubTime;
	private String querySign;
	private String queryType;
	private String realName;
	private String remark;
	private String road;
	private String sortType;
	private String startCoord;
	private String startCoordX;
	private String startCoordY;
	private String startDetailAdd;
	private String startDistance;
	private String startLatitude;
	private String startLonLat;
	private String startLongitude;
	/**
	 * startPoint, destPoint, the detail addresses, the coordinates and the measures share their
	 * names with the JSON keys OrderInfo reads.
	 */
	private String startPoint;
	private String status;
	private String taskContent;
	private String tel;
	private String tel3;
	private String tel4;
	private String telPhone;
	private String ticket;
	private String title;
	private String tsId;
	private String userId;
	private String userName;
	private String userSign;
	private String weight;
	private String wide;

	/** Copies the cargo fields (the ones a release sends, tsId included) of another instance. */
	public void setCargoQueryInfo(QueryInfo info) {
		// References are copied field by field, and because Strings are immutable, later setter
		// calls on either instance do not affect the other. Fields not listed here keep this
		// instance's values, among them id, ticket, userId, status, startCoord, destCoord,
		// startLonLat, destLonLat, startDistance and destDistance. Passing null throws
		// NullPointerException.
		tsId = info.tsId;
		startPoint = info.startPoint;
		destPoint = info.destPoint;
		startDetailAdd = info.startDetailAdd;
		destDetailAdd = info.destDetailAdd;
		startCoordX = info.startCoordX;
		startCoordY = info.startCoordY;
		destCoordX = info.destCoordX;
		destCoordY = info.destCoordY;
		startLongitude = info.startLongitude;
		startLatitude = info.startLatitude;
		destLongitude = info.destLongitude;
		destLatitude = info.destLatitude;
		distance = info.distance;
		taskContent = info.taskContent;
		linkMan = info.linkMan;
		// pubTime and pubDate are copied as text, and nothing here checks their format.
		pubTime = info.pubTime;
		pubDate = info.pubDate;
		tel = info.tel;
		tel3 = info.tel3;
		tel4 = info.tel4;
		weight = info.weight;
		length = info.length;
		wide = info.wide;
		high = info.high;
		isSuperelevation = info.isSuperelevation;
		price = info.price;
		remark = info.remark;
	}

	public String getAuth() {
		return auth;
	}

	/**
	 * auth is not touched by setCargoQueryInfo.
	 */
	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * destCoord is independent of destCoordX and destCoordY, and nothing keeps them in step.
	 */
	public String getDestCoord() {
		return destCoord;
	}

	public void setDestCoord(String destCoord) {
		this.destCoord = destCoord;
	}

	public String getDestCoordX() {
		return destCoordX;
	}

	public void setDestCoordX(String destCoordX) {
		this.destCoordX = destCoordX;
	}

	public String getDestCoordY() {
		return destCoordY;
	}

	public void setDestCoordY(String destCoordY) {
		this.destCoordY = destCoordY;
	}

	public String getDestDetailAdd() {
		return destDetailAdd;
	}

	public void setDestDetailAdd(String destDetailAdd) {
		this.destDetailAdd = destDetailAdd;
	}

	public String getDestDistance() {
		return destDistance;
	}

	public void setDestDistance(String destDistance) {
		this.destDistance = destDistance;
	}

	public String getDestLatitude() {
		return destLatitude;
	}

	public void setDestLatitude(String destLatitude) {
		this.destLatitude = destLatitude;
	}

	/**
	 * destLonLat is a separate field from destLongitude and destLatitude, so setting one does not
	 * update the others.
	 */
	public String getDestLonLat() {
		return destLonLat;
	}

	public void setDestLonLat(String destLonLat) {
		this.destLonLat = destLonLat;
	}

	public String getDestLongitude() {
		return destLongitude;
	}

	public void setDestLongitude(String destLongitude) {
		this.destLongitude = destLongitude;
	}

	public String getDestPoint() {
		return destPoint;
	}

	public void setDestPoint(String destPoint) {
		this.destPoint = destPoint;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getHeadCity() {
		return headCity;
	}

	public void setHeadCity(String headCity) {
		this.headCity = headCity;
	}

	public String getHeadNo() {
		return headNo;
	}

	public void setHeadNo(String headNo) {
		this.headNo = headNo;
	}

	public String getHeadPic() {
		return headPic;
	}

	public String getHigh() {
		return high;
	}

	public void setHigh(String high) {
		this.high = high;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getIsSuperelevation() {
		return isSuperelevation;
	}

	public void setIsSuperelevation(String isSuperelevation) {
		this.isSuperelevation = isSuperelevation;
	}

	public String getLatitude() {
		return latitude;
	}

	/**
	 * latitude and longitude are separate from the start and destination pairs, and
	 * setCargoQueryInfo copies neither.
	 */
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getLinkMan() {
		return linkMan;
	}

	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getMaxId() {
		return maxId;
	}

	/**
	 * Setting null or an empty string replaces the "0" default.
	 */
	public void setMaxId(String maxId) {
		this.maxId = maxId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOpType() {
		return opType;
	}

	public void setOpType(String opType) {
		this.opType = opType;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getPubDate() {
		return pubDate;
	}

	/**
	 * pubDate is text here, while OrderInfo parses its pubDate as a long.
	 */
	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getPubTime() {
		return pubTime;
	}

	public void setPubTime(String pubTime) {
		this.pubTime = pubTime;
	}

	public String getQuerySign() {
		return querySign;
	}

	public void setQuerySign(String querySign) {
		this.querySign = querySign;
	}

	public String getQueryType() {
		return queryType;
	}

	/**
	 * The value is stored as given, and no list of allowed values is checked here.
	 */
	public void setQueryType(String queryType) {
		this.queryType = queryType;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRoad() {
		return road;
	}

	public void setRoad(String road) {
		this.road = road;
	}

	public String getSortType() {
		return sortType;
	}

	public void setSortType(String sortType) {
		this.sortType = sortType;
	}

	public String getStartCoord() {
		return startCoord;
	}

	/**
	 * startCoord is independent of startCoordX and startCoordY, and setCargoQueryInfo does not
	 * copy it.
	 */
	public void setStartCoord(String startCoord) {
		this.startCoord = startCoord;
	}

	public String getStartCoordX() {
		return startCoordX;
	}

	public void setStartCoordX(String startCoordX) {
		this.startCoordX = startCoordX;
	}

	public String getStartCoordY() {
		return startCoordY;
	}

	public void setStartCoordY(String startCoordY) {
		this.startCoordY = startCoordY;
	}

	public String getStartDetailAdd() {
		return startDetailAdd;
	}

	public void setStartDetailAdd(String startDetailAdd) {
		this.startDetailAdd = startDetailAdd;
	}

	public String getStartDistance() {
		return startDistance;
	}

	public void setStartDistance(String startDistance) {
		this.startDistance = startDistance;
	}

	public String getStartLatitude() {
		return startLatitude;
	}

	public void setStartLatitude(String startLatitude) {
		this.startLatitude = startLatitude;
	}

	public String getStartLonLat() {
		return startLonLat;
	}

	public void setStartLonLat(String startLonLat) {
		this.startLonLat = startLonLat;
	}

	public String getStartLongitude() {
		return startLongitude;
	}

	public void setStartLongitude(String startLongitude) {
		this.startLongitude = startLongitude;
	}

	public String getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(String startPoint) {
		this.startPoint = startPoint;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * status is text here, while OrderInfo keeps an int status, of which searchInRange includes
	 * only 1.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public String getTaskContent() {
		return taskContent;
	}

	public void setTaskContent(String taskContent) {
		this.taskContent = taskContent;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getTel3() {
		return tel3;
	}

	public void setTel3(String tel3) {
		this.tel3 = tel3;
	}

	public String getTel4() {
		return tel4;
	}

	public void setTel4(String tel4) {
		this.tel4 = tel4;
	}

	public String getTelPhone() {
		return telPhone;
	}

	/**
	 * telPhone is separate from tel, tel3 and tel4, and setCargoQueryInfo copies only those three.
	 */
	public void setTelPhone(String telPhone) {
		this.telPhone = telPhone;
	}

	public String getTicket() {
		return ticket;
	}

	/**
	 * setCargoQueryInfo does not copy ticket, so an instance filled that way still needs its own.
	 */
	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTsId() {
		return tsId;
	}

	/**
	 * setCargoQueryInfo copies tsId but not id.
	 */
	public void setTsId(String tsId) {
		this.tsId = tsId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * setCargoQueryInfo does not copy userName, userId or userSign.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserSign() {
		return userSign;
	}

	public void setUserSign(String userSign) {
		this.userSign = userSign;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getWide() {
		return wide;
	}

	/**
	 * weight, length, wide and high are free text like every other field, and setCargoQueryInfo
	 * copies all four.
	 */
	public void setWide(String wide) {
		this.wide = wide;
	}
}
